/*
 * Shows one month's fuel totals for the device held in AppData. Each load formats the month as
 * yyyy-MM, displays it, and runs TotalFuelDAL on a background thread. onPostExecute then either
 * toasts the state message or fills four text views. Tapping the month opens MDatePickerDialog
 * seeded from the shared calendar, and the picked year and month start a new load. onCreate loads
 * the current month once.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.NewGps2013_Google_OBD.R;
import com.peltera.NewGps2013_Google_OBD.logic.TotalFuelDAL;
import com.peltera.NewGps2013_Google_OBD.model.TotalFuelModel;
import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2013_Google_OBD.util.MDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 累计油耗（当前设备，点月份选别的月）
 */
public class TotalFuelActivity extends Activity {
	private AppData appData;
	private TotalFuelDAL dal = new TotalFuelDAL();
	private TextView Month_Text, TotalFuel_Text, DayAvgFuel_Text, FuelCosts_Text, TotalFuelData_Text;
	private String month;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.totalfuel_view);
		appData = (AppData) getApplicationContext();
		Month_Text = (TextView) findViewById(R.id.Month_Text);
		TotalFuel_Text = (TextView) findViewById(R.id.TotalFuel_Text);
		DayAvgFuel_Text = (TextView) findViewById(R.id.DayAvgFuel_Text);
		FuelCosts_Text = (TextView) findViewById(R.id.FuelCosts_Text);
		TotalFuelData_Text = (TextView) findViewById(R.id.TotalFuelData_Text);
		final Calendar calendar = Calendar.getInstance();
		Month_Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MDatePickerDialog(TotalFuelActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Day 1 is used instead of dayOfMonth, because a day such as 31 would roll
						// a shorter month into the next one in the lenient Calendar.
						calendar.set(year, monthOfYear, 1);
						load(calendar);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)).show();
			}
		});
		load(calendar);
	}

	private void load(Calendar calendar) {
		// Written to the field before the task starts, so the background request uses the month
		// just displayed.
		month = new SimpleDateFormat("yyyy-MM").format(calendar.getTime());
		Month_Text.setText(month);
		new AsyncTask<Integer, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Integer... params) {
				dal.getTotalFuelData(TotalFuelActivity.this, appData.getDeviceID(), month, appData.getTimeZone());
				return dal.returnState();
			}

			@Override
			protected void onPostExecute(Integer state) {
				// Any non-zero state is shown as a CaseData message, and the existing figures are
				// left unchanged.
				if (state != 0) {
					Toast.makeText(TotalFuelActivity.this, new CaseData().returnStr(TotalFuelActivity.this, "state", state), Toast.LENGTH_SHORT).show();
					return;
				}
				TotalFuelModel model = dal.returnTotalFuelModel();
				show(model);
			}
		}.execute();
	}

	private void show(TotalFuelModel model) {
		TotalFuel_Text.setText(model.monthTotalDistanceStr);
		DayAvgFuel_Text.setText(model.dayAvgDistanceStr);
		FuelCosts_Text.setText(model.monthFuelCostsStr);
		// The daily list is shown as its String.valueOf text.
		TotalFuelData_Text.setText(String.valueOf(model.totalFuelLvDataList));
	}
}

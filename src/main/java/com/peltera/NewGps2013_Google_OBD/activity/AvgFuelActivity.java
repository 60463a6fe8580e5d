/*
 * Shows one month's average fuel figures for the device held in AppData. Each load formats the
 * month as yyyy-MM, displays it, and runs AvgFuelDAL on a background thread. onPostExecute then
 * either toasts the state message or fills the two text views. Tapping the month opens
 * MDatePickerDialog seeded from the shared calendar, and the picked year and month trigger another
 * load. onCreate loads the current month once.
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
import com.peltera.NewGps2013_Google_OBD.logic.AvgFuelDAL;
import com.peltera.NewGps2013_Google_OBD.model.AvgFuelModel;
import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2013_Google_OBD.util.MDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 平均油耗（当前设备，点月份选别的月）
 */
public class AvgFuelActivity extends Activity {
	private AppData appData;
	private AvgFuelDAL dal = new AvgFuelDAL();
	private TextView Month_Text, AvgFuel_Text, FuelLvData_Text;
	private String month;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.avgfuel_view);
		appData = (AppData) getApplicationContext();
		Month_Text = (TextView) findViewById(R.id.Month_Text);
		AvgFuel_Text = (TextView) findViewById(R.id.AvgFuel_Text);
		FuelLvData_Text = (TextView) findViewById(R.id.FuelLvData_Text);
		final Calendar calendar = Calendar.getInstance();
		Month_Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MDatePickerDialog(AvgFuelActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Day 1 is used instead of dayOfMonth so every month is valid. A day such
						// as 31 in February would roll into March in the lenient Calendar and load
						// the wrong month.
						calendar.set(year, monthOfYear, 1);
						load(calendar);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)).show();
			}
		});
		load(calendar);
	}

	private void load(Calendar calendar) {
		// Stored in the field before the task starts, so doInBackground requests the same month
		// that was just displayed.
		month = new SimpleDateFormat("yyyy-MM").format(calendar.getTime());
		Month_Text.setText(month);
		new AsyncTask<Integer, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Integer... params) {
				dal.getAvgFuelData(AvgFuelActivity.this, appData.getDeviceID(), month, appData.getTimeZone());
				// The state is parsed from the reply this request just stored in the DAL, and
				// onPostExecute reads the model from that same reply.
				return dal.returnState();
			}

			@Override
			protected void onPostExecute(Integer state) {
				// Any non-zero state becomes a toast message through CaseData, and the previous
				// figures stay on screen.
				if (state != 0) {
					Toast.makeText(AvgFuelActivity.this, new CaseData().returnStr(AvgFuelActivity.this, "state", state), Toast.LENGTH_SHORT).show();
					return;
				}
				AvgFuelModel model = dal.returnAvgFuelModel();
				show(model);
			}
		}.execute();
	}

	private void show(AvgFuelModel model) {
		AvgFuel_Text.setText(model.monthAvgFuelStr);
		// The daily fuel list is shown as its String.valueOf text, with no per-day formatting.
		FuelLvData_Text.setText(String.valueOf(model.fuelLvDataList));
	}
}

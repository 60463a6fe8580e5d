/*
 * Shows one month's statistics for the current device: total time, distance, average speed, fuel
 * and fuel cost. Each load displays the month as yyyy-MM and first shows any cached row from
 * MonthStatisSQLiteDAL for the key built from device ID plus login type. It then fetches fresh
 * figures with MonthStatisDAL on a background thread. On state 0 the month's cached row is deleted
 * and the new model stored before it is shown. Any other state only shows a toast, leaving the
 * cached figures visible.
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
import com.peltera.NewGps2013_Google_OBD.logic.MonthStatisDAL;
import com.peltera.NewGps2013_Google_OBD.logic.MonthStatisSQLiteDAL;
import com.peltera.NewGps2013_Google_OBD.model.MonthStatisModel;
import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;
import com.peltera.NewGps2013_Google_OBD.util.MDatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 月统计（当前设备，点月份选别的月）
 */
public class MonthStatisActivity extends Activity {
	private AppData appData;
	private MonthStatisDAL dal = new MonthStatisDAL();
	private TextView Month_Text, TotalTime_Text, TotalDistance_Text, AvgSpeed_Text, MonthFuel_Text, MonthFuelCosts_Text;
	private String month;
	private MonthStatisSQLiteDAL monthStatisSQLiteDAL = new MonthStatisSQLiteDAL();
	private String userStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monthstatis_view);
		appData = (AppData) getApplicationContext();
		// The cache key concatenates the device ID and login type as text; for example, device 15
		// with type 2 gives "152".
		userStr = String.valueOf(appData.getDeviceID()) + appData.getLoginType();
		Month_Text = (TextView) findViewById(R.id.Month_Text);
		TotalTime_Text = (TextView) findViewById(R.id.TotalTime_Text);
		TotalDistance_Text = (TextView) findViewById(R.id.TotalDistance_Text);
		AvgSpeed_Text = (TextView) findViewById(R.id.AvgSpeed_Text);
		MonthFuel_Text = (TextView) findViewById(R.id.MonthFuel_Text);
		MonthFuelCosts_Text = (TextView) findViewById(R.id.MonthFuelCosts_Text);
		final Calendar calendar = Calendar.getInstance();
		Month_Text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MDatePickerDialog(MonthStatisActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Day 1 keeps the date valid in any month, so a short month cannot roll
						// the calendar into the next one.
						calendar.set(year, monthOfYear, 1);
						load(calendar);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)).show();
			}
		});
		// The first load uses the current month from Calendar.getInstance.
		load(calendar);
	}

	private void load(Calendar calendar) {
		month = new SimpleDateFormat("yyyy-MM").format(calendar.getTime());
		Month_Text.setText(month);
		// 先显示缓存的这个月的数据
		if (monthStatisSQLiteDAL.selMonthStatisByIDRInt(this, userStr, appData.getDeviceID(), month) != 0) {
			show(monthStatisSQLiteDAL.selMonthStatisByID(this, userStr, appData.getDeviceID(), month));
		}
		new AsyncTask<Integer, Integer, Integer>() {
			@Override
			protected Integer doInBackground(Integer... params) {
				dal.getMonthStatisData(MonthStatisActivity.this, appData.getDeviceID(), month, appData.getTimeZone());
				return dal.returnState();
			}

			@Override
			protected void onPostExecute(Integer state) {
				// On failure the cache is neither cleared nor updated, so figures shown from it
				// stay on screen.
				if (state != 0) {
					Toast.makeText(MonthStatisActivity.this, new CaseData().returnStr(MonthStatisActivity.this, "state", state), Toast.LENGTH_SHORT).show();
					return;
				}
				MonthStatisModel model = dal.returnMonthStatisModel();
				// The month's old row is removed before the new model is stored, so the cache is
				// rewritten with the latest server figures for this key, device and month.
				monthStatisSQLiteDAL.delMonthStatisByID(MonthStatisActivity.this, userStr, appData.getDeviceID(), month);
				monthStatisSQLiteDAL.addMonthStatis(MonthStatisActivity.this, model, userStr, appData.getDeviceID(), month);
				show(model);
			}
		}.execute();
	}

	/**
	 * Called both with a cached model and with a fresh one, so cached and fresh figures fill the
	 * same five fields.
	 */
	private void show(MonthStatisModel model) {
		TotalTime_Text.setText(model.totalTimeStr);
		TotalDistance_Text.setText(model.totalDistanceStr);
		AvgSpeed_Text.setText(model.avgSpeedStr);
		MonthFuel_Text.setText(model.monthFuelLvStr);
		MonthFuelCosts_Text.setText(model.monthFuelCostsStr);
	}
}

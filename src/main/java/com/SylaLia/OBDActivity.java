/*
 * Loads one trip, identified by TravelId, start and end time and device read from preferences, and
 * shows it on two pager pages. The result lands in singleTravelModel, and registered
 * TravelDataListeners are told numbers 0 and 2 once it arrives, then again with one number each
 * time a page is chosen. The listener list is static, so it is cleared on create and on destroy to
 * keep listeners from an earlier screen from being called.
 */
package com.SylaLia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Peltera_Car_Machine_Logic.SingleTravelDAL;
import com.Peltera_Car_Machine_Model.SingleTravelModel;
import com.Peltera_Car_Machine_Model.SingleTravelRequestModel;
import com.QualeRo.MapFragment;
import com.QualeRo.StrokeFragment;
import com.RalveTra.Constant;
import com.peltera.NewGps2013_Google_OBD.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 单个行程：地图页（MapFragment）和统计页（StrokeFragment）
 */
public class OBDActivity extends FragmentActivity {

	/** 页面通知：地图页响应 0，统计页响应 2 */
	public interface TravelDataListener {
		void onTravelDataLoaded(int selectPosition);
	}

	// both pages are resumed together, so each page's fragment keeps its own listener here
	private static List<TravelDataListener> listeners = new ArrayList<TravelDataListener>();
	/**
	 * Indexed by pager position: page 0 sends number 0 and page 1 sends number 2.
	 */
	private static final int[] PAGE_NUMBERS = { 0, 2 };

	public static void setOnTravelDataListener(TravelDataListener listener) {
		// Duplicates are skipped, so registering again on every resume adds one entry.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Null until the load succeeds, which notifyPage checks.
	 */
	public SingleTravelModel singleTravelModel;
	private SingleTravelRequestModel singleTravelRequestModel;
	private SingleTravelDAL singleTravelDAL;
	private ViewPager viewPager;
	private TextView[] tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.obd_view);
		listeners.clear();
		SharedPreferences globalVariablesp = getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
		singleTravelRequestModel = new SingleTravelRequestModel();
		// Missing preferences fall back to 0 or empty strings.
		singleTravelRequestModel.TravelId = globalVariablesp.getInt("TravelId", 0);
		singleTravelRequestModel.StartTime = globalVariablesp.getString("StartTime", "");
		singleTravelRequestModel.EndTime = globalVariablesp.getString("EndTime", "");
		singleTravelRequestModel.DeviceId = globalVariablesp.getInt("DeviceID", 0);
		// MapFragment draws the track on a Baidu map
		singleTravelRequestModel.MapType = "Baidu";
		singleTravelRequestModel.Token = globalVariablesp.getString("Access_Token", "");

		ImageView BackImageView = (ImageView) findViewById(R.id.main_title_button_left);
		BackImageView.setImageResource(R.drawable.title_return);
		BackImageView.setVisibility(View.VISIBLE);
		BackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tabs = new TextView[] { (TextView) findViewById(R.id.Map_Tab), (TextView) findViewById(R.id.Statistics_Tab) };
		viewPager = (ViewPager) findViewById(R.id.OBD_ViewPager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// FragmentPagerAdapter calls getItem only for a page it does not already hold.
				return position == 0 ? new MapFragment() : new StrokeFragment();
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				// Before the trip has loaded this does nothing, since notifyPage returns early.
				notifyPage(PAGE_NUMBERS[position]);
			}
		});
		for (int i = 0; i < tabs.length; i++) {
			final int position = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
		}
		// onPageSelected does not fire for the first page, so the first tab is marked by hand.
		selectTab(0);
		new AsyncSingleTravel().executeOnExecutor(Executors.newCachedThreadPool());
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			// Exactly one tab is selected at a time.
			tabs[i].setSelected(i == position);
		}
	}

	private void notifyPage(int number) {
		if (singleTravelModel == null) {
			return;
		}
		// Iterating over a copy lets a listener register during the callback without a
		// ConcurrentModificationException.
		for (TravelDataListener listener : new ArrayList<TravelDataListener>(listeners)) {
			listener.onTravelDataLoaded(number);
		}
	}

	@Override
	protected void onDestroy() {
		listeners.clear();
		super.onDestroy();
	}

	/**
	 * 取得行程的轨迹和速度分段，再通知两个页面
	 */
	class AsyncSingleTravel extends AsyncTask<Integer, String, String> {
		@Override
		protected String doInBackground(Integer... params) {
			singleTravelDAL = new SingleTravelDAL();
			return singleTravelDAL.SingleTravel(singleTravelRequestModel);
		}

		@Override
		protected void onPostExecute(String result) {
			// Comparing in this order also copes with a null result.
			if ("NetworkError".equals(result)) {
				Toast.makeText(OBDActivity.this, R.string.app_NetworkError, Toast.LENGTH_SHORT).show();
			} else if (singleTravelDAL.returnState() == Constant.State_0) {
				singleTravelModel = singleTravelDAL.returnSingleTravelModel();
				// Each listener gets both calls, 0 and then 2.
				for (int number : PAGE_NUMBERS) {
					notifyPage(number);
				}
			}
		}
	}
}

/*
 * Shows one trip's driving breakdown: a five-slice pie chart of distance by low, middle, high,
 * speeding and idling bands, plus time and kilometre text for each band and for the whole trip.
 * onCreateView inflates the layout and binds the views through getView. onResume then registers
 * travelDataListener with OBDActivity and draws at once from the host activity's
 * singleTravelModel.TravelInfo. The listener redraws whenever the activity reports selectPosition
 * 2. setTravelData turns the band distances into percentList, passes it through getPieData and
 * showChart, and then fills the text views.
 */
package com.QualeRo;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.SylaLia.OBDActivity;
import com.Peltera_Car_Machine_Model.SingleTravelTravelInfoModel;
import com.Peltera_Car_Machine_MyView.MyTextViw;
import com.RalveTra.ToolsClass;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.peltera.NewGps2013_Google_OBD.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class StrokeFragment extends Fragment {
	// 低速 中速 高速 超速 怠速 总计
	private MyTextViw Low_Time, Low_Km, Speed_Time, Speed_Km, HighSpeed_Time,
			HighSpeed_Km, OverSpeed_Time, OverSpeed_Km, Idling_Time,
			Idling_Km, Total_Time, Total_Km;
	private PieChart pieChart;
	private AsyncSingleTravel asyncSingleTravel;
	/**
	 * Reused across redraws: setTravelData clears it and refills it with the five band distances
	 * in the order low, middle, high, speeding, idling, which is also the order of the slice
	 * colours in getPieData.
	 */
	private List<Float> percentList;
	/**
	 * Last travel info taken from the host activity; setTravelData reads its text fields from this
	 * field rather than from its parameter, so it has to be assigned before each call, as both
	 * callers do.
	 */
	private SingleTravelTravelInfoModel singleTravelTravelInfoModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		asyncSingleTravel = new AsyncSingleTravel();
		// Created here so it exists before onResume's first setTravelData call.
		percentList = new ArrayList<Float>();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.stroke_view, container, false);
		getView(view);
		return view;
	}

	/**
	 * Binds the views from the inflated layout; it has to run before setTravelData, which writes into
	 * these fields and the chart.
	 */
	public void getView(View view) {
		Low_Time = (MyTextViw) view.findViewById(R.id.Low_Time);
		Low_Km = (MyTextViw) view.findViewById(R.id.Low_Km);
		Speed_Time = (MyTextViw) view.findViewById(R.id.Speed_Time);
		Speed_Km = (MyTextViw) view.findViewById(R.id.Speed_Km);
		HighSpeed_Time = (MyTextViw) view.findViewById(R.id.HighSpeed_Time);
		HighSpeed_Km = (MyTextViw) view.findViewById(R.id.HighSpeed_Km);
		OverSpeed_Time = (MyTextViw) view.findViewById(R.id.OverSpeed_Time);
		OverSpeed_Km = (MyTextViw) view.findViewById(R.id.OverSpeed_Km);
		Idling_Time = (MyTextViw) view.findViewById(R.id.Idling_Time);
		Idling_Km = (MyTextViw) view.findViewById(R.id.Idling_Km);
		Total_Km = (MyTextViw) view.findViewById(R.id.Total_Km);
		Total_Time = (MyTextViw) view.findViewById(R.id.Total_Time);
		pieChart = (PieChart) view.findViewById(R.id.PieChart);
	}

	/**
	 * Registered with OBDActivity in onResume; only position 2 triggers a redraw, and other
	 * positions are only logged. Each redraw re-reads TravelInfo by casting getActivity() to
	 * OBDActivity, so the fragment must be hosted by that activity.
	 */
	private OBDActivity.TravelDataListener travelDataListener = new OBDActivity.TravelDataListener() {

		@Override
		public void onTravelDataLoaded(int selectPosition) {
			Log.i("TravelDataListener", "selectPosition=" + selectPosition);
			if (selectPosition == 2) {
				singleTravelTravelInfoModel = ((OBDActivity) getActivity()).singleTravelModel.TravelInfo;
				setTravelData(singleTravelTravelInfoModel);
			}

		}
	};

	class AsyncSingleTravel extends
			AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
		}
	}

	/**
	 * The five band distances are parsed as floats in one try block, so if one parse fails, it and
	 * the ones after it stay 0 and the chart is still drawn with the values parsed before it. The
	 * text views are filled in a second try block, where a failure stops the remaining views from
	 * updating and leaves their earlier text.
	 */
	private void setTravelData(SingleTravelTravelInfoModel travelInfo) {
		Log.i("AsyncSingleTravel", "StrokeFragment");
		float lowDistance = 0;
		float middleDistance = 0;
		float highDistance = 0;
		float speedingDistance = 0;
		float idlingDistance = 0;
		float total = 0;
		try {
			lowDistance = Float.parseFloat(travelInfo.LowDistance);
			middleDistance = Float.parseFloat(travelInfo.MiddleDistance);
			highDistance = Float.parseFloat(travelInfo.HighDistance);
			speedingDistance = Float.parseFloat(travelInfo.SpeedingDistance);
			idlingDistance = Float.parseFloat(travelInfo.IdlingDistance);
			total = Float.parseFloat(travelInfo.IdlingDistance);
		} catch (Exception e) {
			e.printStackTrace();
		}
		percentList.clear();
		percentList.add(lowDistance);
		percentList.add(middleDistance);
		percentList.add(highDistance);
		percentList.add(speedingDistance);
		percentList.add(idlingDistance);
		// getPieData makes one entry per list element, in list order; the count of 5 only sets how
		// many blank slice labels are built, so it has to match percentList's size.
		PieData mPieData = getPieData(5, total, percentList);
		showChart(pieChart, mPieData);
		// 低速 中速 高速 超速 怠速 总计
		try {
			Low_Time.setText(new ToolsClass()
					.SecondToTime(singleTravelTravelInfoModel.LowTime));
			// Distances are divided by 1000 for display, so a LowDistance of "2500" shows as 2.5
			// followed by the app_KM string; time fields go through SecondToTime instead.
			Low_Km.setText(String.valueOf(Double
					.parseDouble(singleTravelTravelInfoModel.LowDistance)
					/ 1000)
					+ getActivity().getResources().getString(R.string.app_KM));
			Speed_Time.setText(new ToolsClass()
					.SecondToTime(singleTravelTravelInfoModel.MiddleTime));
			Speed_Km.setText(String.valueOf(Double
					.parseDouble(singleTravelTravelInfoModel.MiddleDistance)
					/ 1000)
					+ getActivity().getResources().getString(R.string.app_KM));
			HighSpeed_Time.setText(new ToolsClass()
					.SecondToTime(singleTravelTravelInfoModel.HighTime));
			HighSpeed_Km.setText(String.valueOf(Double
					.parseDouble(singleTravelTravelInfoModel.HighDistance)
					/ 1000)
					+ getActivity().getResources().getString(R.string.app_KM));
			OverSpeed_Time.setText(new ToolsClass()
					.SecondToTime(singleTravelTravelInfoModel.SpeedingTime));
			OverSpeed_Km.setText(String.valueOf(Double
					.parseDouble(singleTravelTravelInfoModel.SpeedingDistance)
					/ 1000)
					+ getActivity().getResources().getString(R.string.app_KM));
			Idling_Time.setText(new ToolsClass()
					.SecondToTime(singleTravelTravelInfoModel.IdlingTime));
			Idling_Km.setText(String.valueOf(Double
					.parseDouble(singleTravelTravelInfoModel.IdlingDistance)
					/ 1000)
					+ getActivity().getResources().getString(R.string.app_KM));
			Total_Km.setText(String.valueOf(Double
					.parseDouble(singleTravelTravelInfoModel.TotalDistance)
					/ 1000)
					+ getActivity().getResources().getString(R.string.app_KM));
			Total_Time.setText(new ToolsClass()
					.SecondToTime(singleTravelTravelInfoModel.TotalTime));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hole and transparent circle radii are zero, so the chart draws as a full pie even though the
	 * hole is enabled. In percent mode the library shows each slice as its share of the sum, so
	 * the raw distances need no normalising: 1000, 3000, 0, 0, 1000 show as 20%, 60%, 0%, 0% and
	 * 20%. Rotation 270 starts the first slice at the top. The legend is configured and then
	 * disabled, and the animation runs 1000 ms on both axes.
	 */
	private void showChart(PieChart pieChart, PieData pieData) {
		pieChart.setHoleColorTransparent(false);

		pieChart.setTransparentCircleRadius(0f); // 半透明圈
		pieChart.setHoleRadius(0f); // 半径
		pieChart.setDescription(""); // 饼状图的描述
		pieChart.setDrawCenterText(true); // 饼状图中间可以添加文字
		pieChart.setHighlightEnabled(false); // 点击不会选中
		pieChart.setDrawHoleEnabled(true);
		pieChart.setRotationAngle(270); // 初始位置
		pieChart.setRotationEnabled(false); // 禁止手动旋转
		pieChart.setUsePercentValues(true); // 画成百分比
		pieChart.setCenterText(""); // 中间文字
		pieChart.setData(pieData);

		Legend mLegend = pieChart.getLegend(); // 设置比例图
		mLegend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART); // 最右边显示
		mLegend.setXEntrySpace(7);
		mLegend.setYEntrySpace(5);
		mLegend.setEnabled(false);
		pieChart.animateXY(1000, 1000);
	}

	/**
	 * Labels are count empty strings, so the slices carry no text; each list value becomes an
	 * entry with its index as the x position. The five colours are listed in band order, and the
	 * value text colour comes from Color_TouMing.
	 */
	private PieData getPieData(int count, float range, List<Float> list) {
		// xVals用来表示每个饼块上的内容
		ArrayList<String> xValues = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			xValues.add("");
		}
		// yVals用来表示封装每个饼块的实际数据
		ArrayList<Entry> yValues = new ArrayList<Entry>();
		ArrayList<Integer> colors = new ArrayList<Integer>();
		for (int i = 0; i < list.size(); i++) {
			yValues.add(new Entry(list.get(i), i));
		}
		// y轴的集合
		PieDataSet pieDataSet = new PieDataSet(yValues, "Quarterly Revenue 2014");
		pieDataSet.setSliceSpace(0f); // 设置个饼状图之间的距离
		pieDataSet.setValueTextColor(getActivity().getResources().getColor(
				R.color.Color_TouMing)); // 饼的百分比字体
		// 饼图的百分比的显示颜色
		colors.add(Color.rgb(65, 164, 244));
		colors.add(Color.rgb(143, 201, 249));
		colors.add(Color.rgb(186, 221, 251));
		colors.add(Color.rgb(130, 188, 130));
		colors.add(Color.rgb(232, 107, 107));
		pieDataSet.setColors(colors);
		// Converts 5 dp to pixels: at densityDpi 320 this gives 5 × (320 / 160) = 10 px for the
		// selection shift.
		float px = 5 * (getResources().getDisplayMetrics().densityDpi / 160f);
		pieDataSet.setSelectionShift(px); // 选中态多出的长度

		PieData pieData = new PieData(xValues, pieDataSet);
		return pieData;
	}

	@Override
	public void onResume() {
		// The listener is set before the direct draw so that later selections also redraw. An
		// exception from the cast, from a missing model or from drawing is only printed, and the
		// fragment then waits for the listener.
		OBDActivity.setOnTravelDataListener(travelDataListener);
		try {
			singleTravelTravelInfoModel = ((OBDActivity) getActivity()).singleTravelModel.TravelInfo;
			setTravelData(singleTravelTravelInfoModel);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i("YJZFragment",
				"StrokeFragment....onActivityCreated="
						+ getUserVisibleHint());
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		
		// Only logs the hint change; redraws come from onResume and the listener, not from
		// visibility.
		Log.i("YJZFragment",
				"StrokeFragment....setUserVisibleHint,isVisibleToUser="
						+ isVisibleToUser + ",isVisible=" + isVisible());
		super.setUserVisibleHint(isVisibleToUser);
		
	}
}

/*
 * Shows one trip on a Baidu map: start and end markers, a line along the track, and the map
 * centred on the track's bounding box. Below the map, it shows the start and end time and address
 * taken from the "globalvariable" preferences. The trip model comes from the host OBDActivity,
 * both on resume and when OBDActivity's listener reports position 0. Either way, travelTrackList
 * is set first and then an AsyncTask is started. The task does no background work; its
 * onPostExecute fills the text views and calls drawMap on the UI thread, which reads
 * travelTrackList.
 */
package com.QualeRo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.SylaLia.OBDActivity;
import com.Peltera_Car_Machine_Model.SingleTravelModel;
import com.Peltera_Car_Machine_Model.TravelTrackModel;
import com.Peltera_Car_Machine_MyView.MyTextViw;
import com.RalveTra.ToolsClass;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.peltera.NewGps2013_Google_OBD.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 地图Fragment
 */
public class MapFragment extends Fragment {

	private SharedPreferences globalVariablesp;
	private Context context;
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	private MyTextViw StartTime_TextView;//开始时间
	private MyTextViw StartAddress_TextView;//开始地址
	private MyTextViw EndTime_TextView;//结束时间
	private MyTextViw EndAddress_TextView;//结束地址
	/**
	 * Taken from the host OBDActivity. It stays null until onResume or the listener succeeds.
	 */
	private SingleTravelModel singleTravelModel;//单个行程信息实体类
	private List<TravelTrackModel> travelTrackList;//轨迹列表
	private BitmapDescriptor strBitmapDescriptor;
	private BitmapDescriptor endBitmapDescriptor;
	/**
	 * Points for the polyline. latList and lonList hold the same coordinates separately for the
	 * min/max centre calculation. All three are cleared at the start of each drawMap.
	 */
	private List<LatLng> latLngList;
	private List<Double> latList;
	private List<Double> lonList;
	private AsyncSingleTravel asyncSingleTravel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		globalVariablesp = getActivity().getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
		context=getActivity();
		asyncSingleTravel=new AsyncSingleTravel();
		latLngList=new ArrayList<LatLng>();
		latList=new ArrayList<Double>();
		lonList=new ArrayList<Double>();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view=inflater.inflate(R.layout.map_view, container, false);
		getView(view);
		return view;
	}
	
	private void getView(View view) {
		StartTime_TextView=(MyTextViw) view.findViewById(R.id.StartTime_TextView);
		StartAddress_TextView=(MyTextViw) view.findViewById(R.id.StartAddress_TextView);
		EndTime_TextView=(MyTextViw) view.findViewById(R.id.EndTime_TextView);
		EndAddress_TextView=(MyTextViw) view.findViewById(R.id.EndAddress_TextView);
		mMapView=(MapView) view.findViewById(R.id.bmapView);
		//取消缩放控件
		mMapView.showZoomControls(false);
		//获取地图控制器
		mBaiduMap=mMapView.getMap();
		//设置缩放级别
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16);
		// Zoom level 16 is set once here; later centring with newLatLng moves the map without
		// changing the zoom.
		mBaiduMap.animateMapStatus(u);
	}
	
	/**
	 * 绘制地图
	 */
	public void drawMap(){
		// Each resume and each notification draws the trip again, so the last drawing goes first.
		mBaiduMap.clear();
		// The coordinate lists are cleared with the map; otherwise the line and the centre would
		// include points from the previous trip.
		latLngList.clear();
		latList.clear();
		lonList.clear();
		// An empty track leaves the map cleared and the centre unchanged. This guard also keeps
		// Collections.min and Collections.max from being called on empty lists.
		if(travelTrackList.size()!=0){
			for(int i=0; i<travelTrackList.size(); i++){				
				
				// Lat and Lng are strings; Double.parseDouble throws NumberFormatException on text
				// that is not a number.
				double latitude=Double.parseDouble(travelTrackList.get(i).Lat);
				double longitude=Double.parseDouble(travelTrackList.get(i).Lng);
				
				LatLng latLng=new LatLng(latitude, longitude);
				latLngList.add(latLng);
				latList.add(latLng.latitude);
				lonList.add(latLng.longitude);
				
				strBitmapDescriptor=BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
				endBitmapDescriptor=BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
				//第一个点，用起点标记
				if(i==0){
					OverlayOptions markerOverlay=new MarkerOptions().position(latLng)
							.icon(strBitmapDescriptor).zIndex(i);
					mBaiduMap.addOverlay(markerOverlay);
				}
				//最后一个点，用终点标记
				if(i==travelTrackList.size()-1){
					OverlayOptions markerOverlay=new MarkerOptions().position(latLng)
							.icon(endBitmapDescriptor).zIndex(i);
					mBaiduMap.addOverlay(markerOverlay);					
				}
			}
			// A polyline needs at least two points, so a one-point trip shows only its markers.
			if(latLngList.size()>=2){
				//画线
				drawLine(latLngList);
			}
			/**设置地图中心点*/
			setMapPoint();
		}
	}
	
	/**
	 * 根据经纬度移动地图中心点
	 */
	private void moveToPoint(LatLng ll){
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
		}
	
	/**
     * 设置地图中心点
     */
    public void setMapPoint(){
		// Centre of the bounding box, not the average of the points: latitudes 30.0, 30.1 and 30.4
		// give (30.4+30.0)/2 = 30.2.
		double midlat=(getMax(latList)+getMin(latList))/2;
		double midlon=(getMax(lonList)+getMin(lonList))/2;
		
		LatLng ll = new LatLng(midlat, midlon);
    	moveToPoint(ll);
    }
	
	/**
	 * Collections.min throws NoSuchElementException on an empty list; drawMap calls this only when
	 * the track has points.
	 */
	public double getMin(List<Double> list) {  
        double min = Collections.min(list);  
        return min;  
    }  
	
    public double getMax(List<Double> list) {  
        double max = Collections.max(list);  
        return max;  
    }
    
    /**
     * 画线
     */
    private void drawLine(List<LatLng> point){
    	// Width 6 with a fixed ARGB colour. The line follows the points in track order.
    	OverlayOptions ooPolyline = new PolylineOptions().width(6).color(0xAA00A800).points(point);
    	mBaiduMap.addOverlay(ooPolyline);
    }
	
    /**
     * 接收OBDActivity通知
     */
    private OBDActivity.TravelDataListener travelDataListener=new OBDActivity.TravelDataListener() {
		
		@Override
		public void onTravelDataLoaded(int selectPosition) {
			Log.i("TravelDataListener", "selectPosition="+selectPosition);
			//第一个点击
			if(selectPosition==0){
				singleTravelModel=((OBDActivity)getActivity()).singleTravelModel;
				travelTrackList=singleTravelModel.TravelTrack.Items;
				asyncSingleTravel=new AsyncSingleTravel();
				asyncSingleTravel.executeOnExecutor(Executors.newCachedThreadPool());
			}
		}
	};
	
	@Override
	public void onResume() {
		/**
		 * 当fragment被点击（或者滑动），通知OBDActivity，通过接口的方式，
		 * 然后根据不同的点击他会传不同的行程点，然后重新传
		 */
		OBDActivity.setOnTravelDataListener(travelDataListener);
		// The catch covers a host that is not an OBDActivity, or a null model or TravelTrack. In
		// that case no task starts and the map keeps its last drawing.
		try {
			singleTravelModel=((OBDActivity)getActivity()).singleTravelModel;
			travelTrackList=singleTravelModel.TravelTrack.Items;
			asyncSingleTravel=new AsyncSingleTravel();
			asyncSingleTravel.executeOnExecutor(Executors.newCachedThreadPool());
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}
	
	/**
	 * 异步加载单个行程地图数据
	 */
	class AsyncSingleTravel extends AsyncTask<String, String, String>{

		@Override
		protected String doInBackground(String... params) {
			// No background work; the task only defers the UI update to onPostExecute.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			Log.i("AsyncSingleTravel", "MapFragment");
			//设置开始时间
			StartTime_TextView.setText(new ToolsClass()
					.getStringToCal(globalVariablesp.getString("TravelStartTime", "")));
			//设置开始行程地址
			StartAddress_TextView.setText(globalVariablesp.getString("TravelStartAddress", ""));
			//设置结束时间
			EndTime_TextView.setText(new ToolsClass()
					.getStringToCal(globalVariablesp.getString("TravelEndTime", "")));
			//设置结束行程地址
			EndAddress_TextView.setText(globalVariablesp.getString("TravelEndAddress", ""));
			//绘制地图
			drawMap();
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Logs only; it records the visibility hint when the activity is created.
		Log.i("YJZFragment", "MapFragment....onActivityCreated="+getUserVisibleHint());
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Logs only; it records the pager's visibility hint before passing it to the superclass.
		Log.i("YJZFragment", "MapFragment....setUserVisibleHint,isVisibleToUser="+isVisibleToUser+",isVisible="+isVisible());
		super.setUserVisibleHint(isVisibleToUser);
	}

}

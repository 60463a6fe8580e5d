/*
 * Shows a map on which the user sets a circular geofence around the current device and sends it.
 * On create, a background task loads the device's last position, and addRedOItem places a red
 * marker plus a blue circle overlay on it. The seek bar sets the radius in 100 m steps. Taps on
 * marker overlays move the circle's centre, and the confirm button sends the centre and radius on
 * a background task. geoPointCircle (the centre) and radiusInt are shared by the drawing, the
 * listeners and the send task; one progress dialog covers both background tasks and is dismissed
 * in their onPostExecute.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.peltera.NewGps2013_Google_OBD.R;
import com.peltera.NewGps2013_Google_OBD.logic.GetLocationDAL;
import com.peltera.NewGps2013_Google_OBD.logic.SendGeoFenceDAL;
import com.peltera.NewGps2013_Google_OBD.model.TrackingModel;
import com.peltera.NewGps2013_Google_OBD.util.AppData;

import java.util.ArrayList;
import java.util.List;

public class GeoFecneMapSet extends MapActivity {
	private Context context;
	private AppData appData;
	private TrackingModel trackingModel;
	private MyOverlay myOverlay;
	private MapController mapController;
	private ProgressDialog mProgressDialogSend;
	private ImageView backBtn;
	
	//设备相关参数
	private int deviceInt;
	private GetLocationDAL getLoc;
	private String timeZoneStr;
	private GeoPoint geopoint;
	private Drawable marker;
	
	private MapView mapView;
	private TextView titleCenterTxt;
	
	//geoFence
	private SeekBar radiusSeekBar;
	private TextView radiusTxt;
	private Button confirmBtn;
	private Button resetBtn;
	
	/**
	 * Number of overlays right after addRedOItem, which is 2 (marker, then circle); it stays 0
	 * until a position has loaded, and the tap and seek handlers compare against it.
	 */
	private int overlayItemCount = 0;
	/**
	 * Seek bar progress; the drawn radius is radiusInt * radiusUnit metres, so progress 3 gives
	 * 300 M, while the send task passes radiusInt itself.
	 */
	private int radiusInt = 1;
	private int radiusUnit = 100;
	/**
	 * Parsed from the tracking model's latitude and longitude strings in
	 * AsyncGetLoc.onPostExecute.
	 */
	private double latDou = 0.0;
	private double lngDou = 0.0;
	private GeoPoint geoPointCircle;//用来记录标记的位置，圆的大小由SeekBar决定
	
	private SendGeoFenceDAL sendGeoFenceDAL;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  //取消标题栏
		setContentView(R.layout.geofenceset);
		context = GeoFecneMapSet.this;
		appData = (AppData) getApplicationContext();
		
		trackingModel = new TrackingModel();
		getLoc = new GetLocationDAL();
		sendGeoFenceDAL = new SendGeoFenceDAL();
		
		// Read once here; both background tasks use these values for every request.
		deviceInt = appData.getDeviceID();
		timeZoneStr = appData.getTimeZone();
		
		// 地图设置
		mapView = (MapView) findViewById(R.id.geofenceMapview_google);
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true);
		mapView.setEnabled(true);
		mapController = mapView.getController();
		 //初始化地图缩放倍数
        mapController.setZoom(15);

		// 自定义组件
		mapController = mapView.getController();
		myOverlay = new MyOverlay();
		
		titleCenterTxt = (TextView) findViewById(R.id.main_title_textview_center);
		titleCenterTxt.setText(R.string.app_geofence);
		titleCenterTxt.setVisibility(TextView.VISIBLE);
		
		
		backBtn = (ImageView)findViewById(R.id.main_title_button_left);
		backBtn.setImageResource(R.drawable.back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		
		radiusSeekBar = (SeekBar) findViewById(R.id.geoFenceSeekBar);
		// Starting progress 1 makes the label and circle start at 100 M.
		radiusSeekBar.setProgress(radiusInt);
		radiusTxt = (TextView)findViewById(R.id.geoFence_SeekBar_CurrentTxt);
		radiusTxt.setText(radiusInt*radiusUnit +"M");
		confirmBtn = (Button) findViewById(R.id.geoFenceComfirmBtn);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// there is no fence to send before the device's position has loaded
				if (geoPointCircle == null) {
					Toast.makeText(context, "No Data", Toast.LENGTH_LONG).show();
					return;
				}
				// The null check above guarantees geoPointCircle is set when the task reads it off
				// the main thread.
				new AsyncSendGeoFence().execute(0);
				mProgressDialogSend.show();
			}
		});
		resetBtn = (Button) findViewById(R.id.geoFenceResetBtn);
		resetBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			// Reloading the position ends in addRedOItem, which clears every overlay, so any
			// tapped markers go and the circle returns to the device position.
			new AsyncGetLoc().execute(0);
			mProgressDialogSend.show();
			}
		});
		
		mapView.setBuiltInZoomControls(true);
           mapController = mapView.getController();
           myOverlay = new MyOverlay();  
           
           // The dialog is built just after the task starts; onPostExecute runs on the main thread
           // only after onCreate returns, so it always finds the dialog.
           new AsyncGetLoc().execute(0);
			mProgressDialogSend = new ProgressDialog(context);
			mProgressDialogSend.setMessage(getString(R.string.app_dialog_sending));
			mProgressDialogSend.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDialogSend.setCancelable(false);
			mProgressDialogSend.show();
		radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				radiusInt = progress;
				
				// After addRedOItem the overlays are [marker, circle] and overlayItemCount is 2.
				// The circle overlay is kept last, so it is removed here and re-added below, which
				// makes it redraw with the new radius. Before the position has loaded there is no
				// circle.
				if (mapView.getOverlays().size() >= overlayItemCount
						&& mapView.getOverlays().size() >= 2) {
					mapView.getOverlays().remove(mapView.getOverlays().size() - 1);
					mapView.invalidate();
				}
				// The same myOverlay instance is re-added, so it draws with the updated radiusInt
				// and the current geoPointCircle.
				if (geoPointCircle != null) mapView.getOverlays().add(myOverlay);
				mapView.invalidate();
				// With progress 5 the label reads "500M".
				radiusTxt.setText(radiusInt*radiusUnit +"M");
			}
		});
		
	}
	
	class AsyncSendGeoFence extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			
			// E6 values are integer microdegrees, so 22500000 / 1E6 gives "22.5".
			String latStr = geoPointCircle.getLatitudeE6()/1E6+"";
			String lngStr = geoPointCircle.getLongitudeE6()/1E6+"";
			sendGeoFenceDAL.sendGeoFence(context, deviceInt, latStr, lngStr, radiusInt);
			
			return sendGeoFenceDAL.returnStateStr(context);
		}

		/**
		 * Whatever status text the DAL returns is shown, and the dialog is dismissed on both paths
		 * so the screen is never left blocked.
		 */
		protected void onPostExecute(String stateStr) {
			try {
				Toast.makeText(context, stateStr, 5000).show();
				mProgressDialogSend.dismiss();
			} catch (Exception e) {
				Toast.makeText(context, "Wrong", 5000).show();
				mProgressDialogSend.dismiss();
			}
		}
		
	}
	
	class AsyncGetLoc extends AsyncTask<Integer, Integer, TrackingModel> {
		@Override
		protected TrackingModel doInBackground(Integer... params) {
			// The fetch fills getLoc; returnTrackingModel must be read after it completes.
			getLoc.getDeviceLocData(context, deviceInt, timeZoneStr,"Baidu");
			trackingModel = getLoc.returnTrackingModel();
			return trackingModel;
		}

		protected void onPostExecute(TrackingModel trackingModel) {
			
			try {
				// A null or non-numeric coordinate throws here, so no overlays change and
				// geoPointCircle keeps its previous value, which is null on first load, so confirm
				// then refuses.
				latDou = Double.parseDouble(trackingModel.latitude);
                lngDou = Double.parseDouble(trackingModel.longitude);
                addRedOItem();
				mProgressDialogSend.dismiss();
			} catch (Exception e) {
                Toast.makeText(context,"No Data", 5000).show();
				mProgressDialogSend.dismiss();
			}
			
		}
		
	}
	
	/**
	 * Rebuilds the overlay list from scratch as [red marker, circle]; keeping the circle last is
	 * what the seek bar listener depends on.
	 */
	private void addRedOItem(){
		mapView.getOverlays().clear();
	      // Degrees to microdegrees: 22.5 becomes 22500000, and the int cast truncates toward
	      // zero.
	      geopoint=new GeoPoint( (int)(latDou*1E6),(int)(lngDou*1E6)); 
	      geoPointCircle = geopoint;
	      marker=getResources().getDrawable(R.drawable.iconmarka_red);   //设置你的图标
	      mapView.getOverlays().add(new OverItemT(marker, GeoFecneMapSet.this,geopoint,null));  
	      mapView.getOverlays().add(myOverlay);
	      mapController.setCenter(geopoint);  
	      mapController.animateTo(geopoint);
	      overlayItemCount = mapView.getOverlays().size();
	}
	
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Draws a 3 px blue circle outline centred on geoPointCircle, with the radius in metres turned
	 * into pixels for the current zoom.
	 */
	private class MyOverlay extends Overlay {

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);
			
			Paint paint = new Paint(); 
			paint.setColor(Color.BLUE); 
			paint.setDither(true); 
			paint.setStyle(Paint.Style.STROKE); 
			paint.setStrokeCap(Paint.Cap.ROUND); 
			paint.setStrokeJoin(Paint.Join.ROUND); 
			paint.setStrokeWidth(3); 
			
			Projection projection = mapView.getProjection();
			
			Point circleCenter = new Point(); 
			// The centre is re-projected on every draw, so the circle follows panning and zooming.
			projection.toPixels(geoPointCircle, circleCenter); 
			
			canvas.drawCircle(circleCenter.x, circleCenter.y, projection.metersToEquatorPixels(radiusInt*radiusUnit), paint);
			
		}
		
	}
	
	/**
	 * Holds exactly one item at the given point; each marker on the map is its own instance of
	 * this overlay.
	 */
	private class OverItemT extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

		public OverItemT(Drawable marker, Context context, GeoPoint pt,
				String title) {
			// Anchors the icon's bottom centre on the point, so the pin tip marks the location.
			super(boundCenterBottom(marker));  // 确定图标的显示位置
			mGeoList.add(new OverlayItem(pt, title, null));  // 创建 OverlayItem 并指定显示的 title 及 snippets
			// Must run after mGeoList is filled, because it reads the items back through size and
			// createItem.
			populate();  // 创建 Overlay 中的 item
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mGeoList.get(i);
		}

		@Override
		public boolean onSnapToItem(int i, int j, Point point, MapView mapview) {

			Log.e("ItemizedOverlayDemo", "enter onSnapToItem()!");
			// Returning false declines snapping to any item.
			return false;

		}
		
		/**
		 * Moves the circle centre to the tapped point by appending a blue marker and the shared
		 * circle overlay.
		 */
		@Override
		public boolean onTap(GeoPoint p, MapView mapView) { //触碰地图产生的事件
			Log.i(" Loc ", "p.Lat:"+p.getLatitudeE6()+"<=================>p.Lng:"+p.getLongitudeE6());
			radiusSeekBar.setEnabled(true);
			// Once pairs beyond the initial ones exist, the last pair is removed before the new
			// pair is appended.
			if (mapView.getOverlays().size() > overlayItemCount
					&& mapView.getOverlays().size() > 3) {
				// the last marker and its circle: after the first removal the marker is last
				mapView.getOverlays()
						.remove(mapView.getOverlays().size() - 1);
				mapView.getOverlays()
				.remove(mapView.getOverlays().size() - 1);
				mapView.invalidate();
			}
			//添加新overlay
			marker = getResources().getDrawable(R.drawable.iconmarka_blue); //设置你的图标
			geoPointCircle = p;
			//添加点
			mapView.getOverlays().add(
					new OverItemT(marker, GeoFecneMapSet.this, geoPointCircle, null));
			mapView.getOverlays().add(myOverlay);
			
			// The superclass hit-tests this overlay's item and reports whether one was hit.
			return super.onTap(p, mapView);

			
			
		}
		@Override
		public int size() {
			// Always 1, because the constructor adds a single item.
			return mGeoList.size();
		}
		
		  

		@Override
		protected boolean onTap(int index) {
			
			Log.i("mapView.getOverlays()", mapView.getOverlays().size()+"");
			if (mapView.getOverlays().size() > overlayItemCount
					&& mapView.getOverlays().size() > 3) {
				// the last marker and its circle: after the first removal the marker is last
				mapView.getOverlays()
						.remove(mapView.getOverlays().size() - 1);
				mapView.getOverlays()
				.remove(mapView.getOverlays().size() - 1);
				mapView.invalidate();
			}
			//添加新overlay
			marker = getResources().getDrawable(R.drawable.iconmarka_blue); //设置你的图标
			// The tapped item's point, which is this overlay's only point.
			geoPointCircle = mGeoList.get(index).getPoint();
			//添加点
			mapView.getOverlays().add(
					new OverItemT(marker, GeoFecneMapSet.this, geoPointCircle, null));
			mapView.getOverlays().add(myOverlay);
			
			//点击之后，直接跳转到该位置
			mapController.setCenter(geoPointCircle);
			//以动画方式移动到该位置
			mapController.animateTo(geoPointCircle);
			
			Log.i("mapView.getOverlays()", mapView.getOverlays().size()+"");
			return true;
		}
	

	}

}

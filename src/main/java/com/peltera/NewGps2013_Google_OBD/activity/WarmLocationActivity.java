/*
 * Shows where one alarm happened: the ExceptionID passed in is sent to GetWarmLocationDAL, whose
 * "lat,lon" string is then used to ask GetAddressDAL for a street address. AsyncGetData does both
 * requests off the UI thread; onPostExecute puts one red marker on the map and shows the address,
 * or a toast when the point is 0,0 or -1,-1. The progress dialog opened in onCreate is dismissed
 * on each path through onPostExecute.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.peltera.NewGps2013_Google_OBD.R;
import com.peltera.NewGps2013_Google_OBD.logic.GetAddressDAL;
import com.peltera.NewGps2013_Google_OBD.logic.GetWarmLocationDAL;
import com.peltera.NewGps2013_Google_OBD.util.AppData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WarmLocationActivity extends MapActivity {
	private MapController mapController;
	private Drawable marker;
	private ImageView warmLocationBackBtn;
	private String resultStr;
	private TextView titleTxt,warmLocationAddressTxt;
	/**
	 * Alarm latitude and longitude in degrees, parsed from the fetched string.
	 */
	private double latDou,lonDou;
	private GeoPoint geoPoint;
	private int exceptionId;
	private ProgressDialog mProgressDialogDownload;
	private AppData appData;
	private Resources res;
	private GetWarmLocationDAL getWarmLocationDAL;
	private GetAddressDAL getAddressDAL;
	private String LanguageStr;
	private MapView mapView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.warmlocation);
	    
	    appData = (AppData)getApplicationContext();
	    res = getResources();
	    getWarmLocationDAL = new GetWarmLocationDAL();
	    getAddressDAL = new GetAddressDAL();
	    
	    // zh and en become zh-CN and en-US for the address request; other language codes pass
	    // through unchanged.
	    LanguageStr = Locale.getDefault().getLanguage();
	    if(LanguageStr.equals("zh")){
		    LanguageStr ="zh-CN";
	    }else if(LanguageStr.equals("en")){
	    	LanguageStr ="en-US";
	    }
		    
	    //从上个页面获取报警ID
	    exceptionId = getIntent().getIntExtra("ExceptionID",0);
	    
	    warmLocationBackBtn = (ImageView)findViewById(R.id.main_title_button_left);
	    warmLocationBackBtn.setImageResource(R.drawable.back_btn);
	    warmLocationBackBtn.setVisibility(View.VISIBLE);
	    
	    warmLocationAddressTxt = (TextView)findViewById(R.id.warmLocationAddress);
	    
		titleTxt = (TextView)findViewById(R.id.main_title_textview_center);
		titleTxt.setText(R.string.app_warmlocation);
		titleTxt.setVisibility(View.VISIBLE);
	    
		mapView = (MapView) findViewById(R.id.warmLocation_MapView_google);
		mapView.setBuiltInZoomControls(true);
		mapView.setClickable(true);
		mapView.setEnabled(true);
		mapController = mapView.getController();
		// Fixed zoom level 15 before any point is shown.
		mapController.setZoom(15);
		
		warmLocationBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WarmLocationActivity.this.finish();
			}
		});
	    
	    mProgressDialogDownload = new ProgressDialog(this);
	  	mProgressDialogDownload.setMessage((String) res.getText(R.string.app_dialog_getdata));
	  	mProgressDialogDownload.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	  	mProgressDialogDownload.setCancelable(true);
	  	// Shown before the task starts and closed in onPostExecute; being cancelable, the user may
	  	// also close it early.
	  	mProgressDialogDownload.show();
	  	
	  	AsyncGetData _asyncGetData = new AsyncGetData();
	  	_asyncGetData.execute(0);
	  	
	}
	
	class AsyncGetData extends AsyncTask<Integer, Integer, String> {
		protected String doInBackground(Integer... params) {
			try {
				getWarmLocationDAL.getWarmLocationData(WarmLocationActivity.this,exceptionId);
				resultStr = getWarmLocationDAL.returnWarmLocationStr();
				// The string holds latitude first, then longitude, separated by a comma.
				String[] dataStr = resultStr.split(",");
				
				getAddressDAL.getAddressData(WarmLocationActivity.this,dataStr[0],dataStr[1],LanguageStr);
				
			}catch (Exception e) {
				e.printStackTrace();
				// Any failure, including a string without a comma, becomes "0,0", which
				// onPostExecute treats as no location.
				resultStr = "0,0";
			}
			return resultStr;
		}

		protected void onPostExecute(String result) {
			try {
				String[] dataStr = result.split(",");
				String latStr = dataStr[0],lonStr = dataStr[1];
				latDou = Double.parseDouble(latStr);
				lonDou = Double.parseDouble(lonStr);
				// Both 0,0 and -1,-1 count as no location, so no marker is drawn and the address
				// is not shown.
				if((latDou == 0 && lonDou == 0) || (latDou == -1 && lonDou == -1)){
					Toast.makeText(WarmLocationActivity.this , R.string.warmlocation_nolocation,5000).show();
					mProgressDialogDownload.dismiss();
				}else{
					addRedOItem(latDou,lonDou);
					// The address was fetched in doInBackground for the same point.
					String warmAddressStr = getAddressDAL.returnAddress();
					warmLocationAddressTxt.setText(warmAddressStr);
					
					mProgressDialogDownload.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
				mProgressDialogDownload.dismiss();
			}
		}
	}
	
	/**
	 * Clears earlier overlays so only one marker shows; degrees are scaled to microdegrees, e.g.
	 * 22.5431 becomes 22543100.
	 */
	private void addRedOItem(Double latitude,Double longitude){
		mapView.getOverlays().clear();
		geoPoint = new GeoPoint((int) ((latitude) * 1e6), (int) ((longitude) * 1e6));
		marker = this.getResources().getDrawable(R.drawable.iconmarka_red);
		mapView.getOverlays().add(new OverItemT(marker, WarmLocationActivity.this, geoPoint,null));
		mapController.setCenter(geoPoint);
		mapController.animateTo(geoPoint);
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		
		// No route is drawn on this map.
		return false;
	}
	
	private class OverItemT extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

		public OverItemT(Drawable marker, Context context, GeoPoint pt,String title) {
			// boundCenterBottom anchors the marker's bottom center on the point.
			super(boundCenterBottom(marker));
			mGeoList.add(new OverlayItem(pt, title, null));
			// populate must run after the item is added, since ItemizedOverlay reads items through
			// size and createItem.
			populate();
		}

		@Override
		protected OverlayItem createItem(int position) {
			return mGeoList.get(position);
		}

		@Override
		public int size() {
			return mGeoList.size();
		}

		@Override
		public boolean onSnapToItem(int x, int y, Point point, MapView view) {
			Log.e("ItemizedOverlayDemo", "enter onSnapToItem()!");
			// Returning false means taps never snap to the marker.
			return false;
		}

	}
	
}

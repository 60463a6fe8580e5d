/*
 * Loads a device's command list page into a WebView by first asking the server for the page
 * address and then navigating to it. getView shows the loading dialog and configures the WebView.
 * When the saved State is 0, it also builds a DeviceModel from saved values and starts
 * AsyncDevice. AsyncDevice calls DeviceModelDAL.Device off the main thread, and on state 0 it
 * passes the reply's message to loadUrl. The WebViewClient then shows the dialog at each page
 * start and hides it when the page finishes.
 */
package com.SylaLia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.Peltera_Car_Machine_Logic.DeviceModelDAL;
import com.Peltera_Car_Machine_Model.DeviceModel;
import com.Peltera_Car_Machine_MyView.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.SwipeBackActivity;
import com.RalveTra.ToolsClass;
import com.peltera.NewGps2013_Google_OBD.R;

import java.util.concurrent.Executors;

public class HtmlCommandListActivity extends SwipeBackActivity {

	private MyTextViw main_title_textview_left;
	private ImageView main_title_button_left;
	private WebView WebView;
	private Dialog progressDialog;

	private Context context;
	private SharedPreferences globalVariablesp;

	private AsyncDevice asyncDevice;
	/**
	 * Filled from preferences in getView before the request starts, then read by the background
	 * thread.
	 */
	private DeviceModel deviceModel;
	private DeviceModelDAL deviceModelDAL;

	private String Url = "http://app.tracker.example/api/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.htmlcommandaist_view);

		deviceModel = new DeviceModel();
		deviceModelDAL = new DeviceModelDAL();
		asyncDevice = new AsyncDevice();
		context = this;
		globalVariablesp = getSharedPreferences("globalvariable", Context.MODE_PRIVATE);// 系統變數
		getView();
	}

	private void getView() {

		progressDialog = new ToolsClass().createLoadingDialog(context, context
				.getResources().getString(R.string.app_Loding));
		progressDialog.setCancelable(true);
		progressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {

					}
				});
		// Shown before any request; AsyncDevice's onPostExecute is the first place that dismisses
		// it.
		progressDialog.show();
		main_title_button_left = (ImageView) findViewById(R.id.main_title_button_left);
		main_title_button_left
				.setBackgroundResource(R.drawable.title_return);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HtmlCommandListActivity.this.finish();

			}
		});

		main_title_textview_left = (MyTextViw) findViewById(R.id.main_title_textview_left);
		main_title_textview_left.setText(context.getResources().getString(
				R.string.HtmlCommandList_Title));
		main_title_textview_left.setVisibility(View.VISIBLE);

		WebView = (WebView) findViewById(R.id.WebView);
		WebView.getSettings().setJavaScriptEnabled(true);
		WebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Wide viewport lets the page's viewport tag set the layout width, and overview mode
		// starts zoomed out to fit the screen width.
		WebView.getSettings().setUseWideViewPort(true);
		WebView.getSettings().setLoadWithOverviewMode(true);

		// With any other State, no request starts and nothing is loaded into the WebView.
		if (globalVariablesp.getInt("State", 0) == 0) {
			deviceModel = new DeviceModel();
			deviceModel.SN = globalVariablesp.getString("SerialNumber", "");
			Log.i("deviceModel.SN", "SerialNumber"+deviceModel.SN);
			// A missing DeviceID, UserID or DeviceModel becomes 0 here, not -1 as in the geofence
			// list.
			deviceModel.DeviceID = globalVariablesp.getInt("DeviceID", 0);

			deviceModel.UserID = globalVariablesp.getInt("UserID", 0);
			deviceModel.DeviceModel = globalVariablesp.getInt("DeviceModel", 0);
			asyncDevice = new AsyncDevice();
			asyncDevice.executeOnExecutor(Executors.newCachedThreadPool(),
					new String[0]);

		}
		
		// Set after the request starts, but onPostExecute runs on the main thread only after
		// getView returns, so this client is in place before loadUrl.
		WebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	progressDialog.show();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                	progressDialog.dismiss();
                } catch (Exception e) {
                     e.printStackTrace();
                }
                super.onPageFinished(view, url);
            }
        });

		Log.i("Url111", Url);
	}

	class AsyncDevice extends
	AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			deviceModelDAL = new DeviceModelDAL();
			// The DAL keeps the reply's state and message for onPostExecute to read; this field is
			// reassigned on each run.
			return deviceModelDAL.Device(deviceModel);
		}

		@Override
		protected void onPostExecute(String result) {
			// the page's own loading shows the dialog again
			progressDialog.dismiss();
			// A network error produces a toast, while a reply with a nonzero state is dropped
			// without any message.
			if (!result.equals("NetworkError")) {

				if (deviceModelDAL.returnState() == Constant.State_0) {
					// 服务器返回的消息即指令列表页面地址
					WebView.loadUrl(deviceModelDAL.returnMessage());
					Log.i("Url111", "deviceModelDAL.returnMessage()"+deviceModelDAL.returnMessage());
				}
			} else {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.app_NetworkError),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}

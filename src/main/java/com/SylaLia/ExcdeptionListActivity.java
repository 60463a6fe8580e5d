/*
 * Loads up to 100 alarms, page 1 only, for the signed-in user or one device, and lets the user
 * choose alarm types in a popup. Each server call runs in an AsyncTask on a new cached thread pool
 * and keeps its DAL in a field so onPostExecute can read the state and parsed model. getView must
 * run before the first load, because the load's result handler touches the pull list and the
 * progress dialog it creates. Saving types closes the popup and reloads the alarm list, which
 * dismisses the progress dialog.
 */
package com.SylaLia;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.Peltera_Car_Machine_Logic.ExcdeptionListDAL;
import com.Peltera_Car_Machine_Logic.ExceptionTypeDAL;
import com.Peltera_Car_Machine_Model.ExcdeptionListModel;
import com.Peltera_Car_Machine_Model.ExcdeptionListRequestModel;
import com.Peltera_Car_Machine_Model.ExceptionTypeRequestModel;
import com.Peltera_Car_Machine_Model.ReturnExceptionTypeModel;
import com.Peltera_Car_Machine_MyView.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.SwipeBackActivity;
import com.RalveTra.ToolsClass;
import com.SybeLia.ExcdeptionListAdapter;
import com.SybeLia.ExceptionTypeListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltera.NewGps2013_Google_OBD.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 报警列表：AlarmListFromMark 为 "UserMessage" 时列出用户的报警，"DeviceMessage" 时列出所选设备的报警；
 * 标题右键选择要接收的报警类型
 */
public class ExcdeptionListActivity extends SwipeBackActivity {

	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Starts empty so the adapter has a list before the first load.
	 */
	private List<ExcdeptionListModel> excdeptionList = new ArrayList<ExcdeptionListModel>();
	private ExcdeptionListAdapter excdeptionListAdapter;
	private ExcdeptionListRequestModel excdeptionListRequestModel;
	private ExcdeptionListDAL excdeptionListDAL;

	/**
	 * Starts empty so the popup can open before types arrive; each successful fetch replaces it,
	 * and its Items are what a save sends.
	 */
	private ReturnExceptionTypeModel returnExceptionTypeModel = new ReturnExceptionTypeModel();
	private ExceptionTypeListAdapter exceptionTypeListAdapter;
	private ExceptionTypeDAL exceptionTypeDAL;
	private PopupWindow ExceptionTypePopupWindow;

	private Dialog progressDialog;
	private Context context;
	private SharedPreferences globalVariablesp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.excdeptionlist_view);
		globalVariablesp = getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
		context = this;

		excdeptionListRequestModel = new ExcdeptionListRequestModel();
		excdeptionListRequestModel.UserId = globalVariablesp.getInt("UserID", -1);
		// Otherwise DeviceId keeps the request model's default and only UserId is set from
		// preferences.
		if (globalVariablesp.getString("AlarmListFromMark", "").equals("DeviceMessage")) {
			excdeptionListRequestModel.DeviceId = globalVariablesp.getInt("DeviceID", -1);
		}
		excdeptionListRequestModel.PageNo = 1;
		excdeptionListRequestModel.PageCount = 100;
		excdeptionListRequestModel.Language = new ToolsClass().GetLanguage();
		excdeptionListRequestModel.Token = globalVariablesp.getString("Access_Token", "");
		// Must come before the task starts, since onPostExecute uses the list and dialog made
		// here.
		getView();
		new AsyncTaskGetExcdeptionList().executeOnExecutor(Executors.newCachedThreadPool());
		progressDialog.show();
	}

	public void getView() {
		progressDialog = new ToolsClass().createLoadingDialog(context,
				context.getResources().getString(R.string.app_Loding));
		progressDialog.setCancelable(true);

		ImageView BackImageView = (ImageView) findViewById(R.id.main_title_button_left);
		BackImageView.setImageResource(R.drawable.title_return);
		BackImageView.setVisibility(View.VISIBLE);
		BackImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		MyTextViw TitleText = (MyTextViw) findViewById(R.id.main_title_textview_left);
		TitleText.setVisibility(View.VISIBLE);
		TitleText.setText(R.string.ExcdeptionList_Title);
		// The device name appears only for a positive DeviceId, so the -1 fallback hides it.
		if (excdeptionListRequestModel.DeviceId > 0) {
			MyTextViw CenterText = (MyTextViw) findViewById(R.id.main_title_textview_center);
			CenterText.setVisibility(View.VISIBLE);
			CenterText.setText(globalVariablesp.getString("DeviceName", ""));
		}

		ImageView TypeImageView = (ImageView) findViewById(R.id.main_title_button_right);
		TypeImageView.setImageResource(R.drawable.title_alarm);
		TypeImageView.setVisibility(View.VISIBLE);
		TypeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowExceptionTypePopupWindow();
			}
		});

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pull-down only: there is no paging, so PageNo stays 1.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		excdeptionListAdapter = new ExcdeptionListAdapter(context, excdeptionList);
		mPullRefreshListView.setAdapter(excdeptionListAdapter);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
				// A pull refresh skips the progress dialog; the list's own spinner shows until
				// onRefreshComplete.
				new AsyncTaskGetExcdeptionList().executeOnExecutor(Executors.newCachedThreadPool());
			}
		});
	}

	/**
	 * 报警类型弹框：勾选后确定保存
	 */
	public void ShowExceptionTypePopupWindow() {
		View view = LayoutInflater.from(context).inflate(R.layout.exceptiontype_popview, null);
		// The adapter gets the model currently held, possibly the empty initial one; the fetch at
		// the end of this method refills it.
		exceptionTypeListAdapter = new ExceptionTypeListAdapter(context, returnExceptionTypeModel);
		((ListView) view.findViewById(R.id.ExceptionType_ListView)).setAdapter(exceptionTypeListAdapter);
		((Button) view.findViewById(R.id.Cancel_Btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExceptionTypePopupWindow.dismiss();
			}
		});
		((Button) view.findViewById(R.id.Ok_Btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the Items of the model the popup adapter is showing; the progress dialog
				// is dismissed by the save task or by the list reload it triggers.
				new AsyncTaskSaveExceptionType().executeOnExecutor(Executors.newCachedThreadPool());
				progressDialog.show();
			}
		});
		// Focusable, so taps and the back key go to the popup first.
		ExceptionTypePopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// The transparent background lets the popup close on back or outside touches.
		ExceptionTypePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		ExceptionTypePopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		// Runs after the popup is shown, so the list first shows the held types and then the
		// fetched ones.
		new AsyncTaskGetExceptionType().executeOnExecutor(Executors.newCachedThreadPool());
	}

	private void showNetworkError() {
		Toast.makeText(context, R.string.app_NetworkError, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 取得报警列表
	 */
	class AsyncTaskGetExcdeptionList extends AsyncTask<Integer, String, String> {
		@Override
		protected String doInBackground(Integer... params) {
			excdeptionListDAL = new ExcdeptionListDAL();
			return excdeptionListDAL.ExcdeptionList(excdeptionListRequestModel);
		}

		@Override
		protected void onPostExecute(String result) {
			// The literal NetworkError answer is treated as a network failure and leaves the list
			// as it was.
			if (result.equals("NetworkError")) {
				showNetworkError();
			} else if (excdeptionListDAL.returnState() == Constant.State_0
					|| excdeptionListDAL.returnState() == Constant.State_100) {
				// Reached for State_0 or State_100; any other state leaves the list unchanged,
				// with no message.
				excdeptionList = excdeptionListDAL.returnExcdeptionListReturnModel().Items;
				excdeptionListAdapter.updateListView(excdeptionList);
			}
			// Both run on every outcome, ending the pull spinner and the dialog whichever one
			// started the load.
			mPullRefreshListView.onRefreshComplete();
			progressDialog.dismiss();
		}
	}

	/**
	 * 取得用户的报警类型及勾选
	 */
	class AsyncTaskGetExceptionType extends AsyncTask<Integer, String, String> {
		@Override
		protected String doInBackground(Integer... params) {
			// Fetching types needs only the token.
			ExceptionTypeRequestModel request = new ExceptionTypeRequestModel();
			request.Token = excdeptionListRequestModel.Token;
			exceptionTypeDAL = new ExceptionTypeDAL();
			return exceptionTypeDAL.ExceptionType(request);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("NetworkError")) {
				showNetworkError();
			} else if (exceptionTypeDAL.returnState() == Constant.State_0) {
				// The model object is replaced and the adapter is pointed at the new one, so a
				// later save sends what the popup shows.
				returnExceptionTypeModel = exceptionTypeDAL.returnReturnExceptionTypeModel();
				exceptionTypeListAdapter.updateListView(returnExceptionTypeModel);
			}
		}
	}

	/**
	 * 保存勾选的报警类型，再刷新报警列表
	 */
	class AsyncTaskSaveExceptionType extends AsyncTask<Integer, String, String> {
		@Override
		protected String doInBackground(Integer... params) {
			ExceptionTypeRequestModel request = new ExceptionTypeRequestModel();
			request.Token = excdeptionListRequestModel.Token;
			request.Items = returnExceptionTypeModel.Items;
			exceptionTypeDAL = new ExceptionTypeDAL();
			return exceptionTypeDAL.SaveExceptionType(request);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("NetworkError")) {
				showNetworkError();
				progressDialog.dismiss();
			} else {
				// The server's message is shown on success and failure alike.
				Toast.makeText(context, exceptionTypeDAL.returnMessage(), Toast.LENGTH_SHORT).show();
				if (exceptionTypeDAL.returnState() == Constant.State_0) {
					// On success the popup closes and the dialog stays up until the reload's
					// onPostExecute dismisses it.
					ExceptionTypePopupWindow.dismiss();
					new AsyncTaskGetExcdeptionList().executeOnExecutor(Executors.newCachedThreadPool());
				} else {
					// On failure the popup stays open so the user can try again.
					progressDialog.dismiss();
				}
			}
		}
	}
}

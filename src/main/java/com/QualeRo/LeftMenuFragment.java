/*
 * Side menu of the main sliding-menu screen: it inflates the menu layout, and each row either
 * opens another screen and closes the menu, or logs out. On every resume it reads the stored user
 * id and token from the "globalvariable" preferences, fetches the user's info on a background
 * thread, and shows the returned username. The message row writes a marker into the same
 * preferences before it opens its screen. The logout row stops push, opens the login screen, and
 * finishes the host activity, which must be a MainSlidingMenuActivity.
 */
package com.QualeRo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.SylaLia.AboutActivity;
import com.SylaLia.ExcdeptionListActivity;
import com.SylaLia.ExplanationActivity;
import com.SylaLia.FavorableCommentActivity;
import com.SylaLia.HelpActivity;
import com.SylaLia.LoginActivity;
import com.SylaLia.MainSlidingMenuActivity;
import com.SylaLia.PersonalCenterActivity;
import com.SylaLia.ServiceProviderActivity;
import com.SylaLia.SettingActivity;
import com.Peltera_Car_Machine_Logic.UserInfoDAL;
import com.Peltera_Car_Machine_Model.SetUserInfoModel;
import com.Peltera_Car_Machine_MyView.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.SysApplication;
import com.RalveTra.ToolsClass;
import com.peltera.NewGps2013_Google_OBD.R;

import java.util.concurrent.Executors;

/**
 * 主Activity侧滑左菜单Fragment
 */
public class LeftMenuFragment extends Fragment {

	/**
	 * Preferences file "globalvariable", which MapFragment also reads. Here it supplies FirstID
	 * and Access_Token, and it receives AlarmListFromMark.
	 */
	private SharedPreferences globalVariablesp;
	
	private UserInfoDAL userInfoDAL;
	/**
	 * Request model that onResume fills with the id and token; the background task reads it off
	 * the UI thread.
	 */
	private SetUserInfoModel setUserInfoModel;
	/**
	 * Replaced on every resume, because an AsyncTask instance can be executed only once.
	 */
	private AsyncUserInfoDAL asyncUserInfoDAL;
	private Context context;
	private LinearLayout LeftMenu_UserLinearLayout;
	private MyTextViw LeftMenu_Name;//用户名称
	private RelativeLayout PersonalCenter_RelativeLayout;//个人中心按钮
	private RelativeLayout ServiceProvider_RelativeLayout;//服务商按钮
	private RelativeLayout MessageCenter_RelativeLayout;//消息按钮
	private RelativeLayout Help_RelativeLayout;//帮助按钮
	private RelativeLayout FavorableComment_RelativeLayout;//好评按钮
	private RelativeLayout Explanation_RelativeLayout;//免责按钮
	private RelativeLayout About_RelativeLayout;//关于按钮
	private RelativeLayout Setting_RelativeLayout;//设置按钮
	private RelativeLayout DropOut_RelativeLayout;//退出按钮
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity serves as the context for starting screens and for the network-error
		// toast.
		context=getActivity();
		globalVariablesp = getActivity().getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
		setUserInfoModel=new SetUserInfoModel();
		userInfoDAL=new UserInfoDAL();
		asyncUserInfoDAL=new AsyncUserInfoDAL();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.left_menu_view, null);
		GetView(view);
		return view;
	}
	
	/**
	 * Finds each row by id and attaches its click handler. Every row except logout starts its
	 * target through ToolsClass.startNewAcyivity, then casts the host to MainSlidingMenuActivity
	 * and calls showContent so the menu slides closed. A host of any other type would throw
	 * ClassCastException on click.
	 */
	public void GetView(View view){	
		LeftMenu_UserLinearLayout=(LinearLayout) view.findViewById(R.id.LeftMenu_UserLinearLayout);
		LeftMenu_UserLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		LeftMenu_Name =(MyTextViw) view.findViewById(R.id.LeftMenu_Name);
		PersonalCenter_RelativeLayout =(RelativeLayout) view.findViewById(R.id.PersonalCenter_RelativeLayout);
		PersonalCenter_RelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, PersonalCenterActivity.class);
				MainSlidingMenuActivity mainActivity=(MainSlidingMenuActivity) getActivity();
				mainActivity.showContent();
			}
		});
		ServiceProvider_RelativeLayout =(RelativeLayout) view.findViewById(R.id.ServiceProvider_RelativeLayout);
		ServiceProvider_RelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, ServiceProviderActivity.class);
				MainSlidingMenuActivity mainActivity=(MainSlidingMenuActivity) getActivity();
				mainActivity.showContent();
			}
		});
		MessageCenter_RelativeLayout =(RelativeLayout) view.findViewById(R.id.MessageCenter_RelativeLayout);
		MessageCenter_RelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit() writes synchronously, so the "UserMessage" marker is already stored
				// when ExcdeptionListActivity starts.
				globalVariablesp.edit().putString("AlarmListFromMark", "UserMessage").commit();
				ToolsClass.startNewAcyivity(context, ExcdeptionListActivity.class);
				MainSlidingMenuActivity mainActivity=(MainSlidingMenuActivity) getActivity();
				mainActivity.showContent();
			}
		});
		Help_RelativeLayout =(RelativeLayout) view.findViewById(R.id.Help_RelativeLayout);
		Help_RelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, HelpActivity.class);
				MainSlidingMenuActivity mainActivity=(MainSlidingMenuActivity) getActivity();
				mainActivity.showContent();
			}
		});
		FavorableComment_RelativeLayout =(RelativeLayout) view.findViewById(R.id.FavorableComment_RelativeLayout);
		FavorableComment_RelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, FavorableCommentActivity.class);
				MainSlidingMenuActivity mainActivity=(MainSlidingMenuActivity) getActivity();
				mainActivity.showContent();
			}
		});
		Explanation_RelativeLayout =(RelativeLayout) view.findViewById(R.id.Explanation_RelativeLayout);
		Explanation_RelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, ExplanationActivity.class);
				MainSlidingMenuActivity mainActivity=(MainSlidingMenuActivity) getActivity();
				mainActivity.showContent();
			}
		});
		About_RelativeLayout =(RelativeLayout) view.findViewById(R.id.About_RelativeLayout);
		About_RelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, AboutActivity.class);
				MainSlidingMenuActivity mainActivity=(MainSlidingMenuActivity) getActivity();
				mainActivity.showContent();
			}
		});
		Setting_RelativeLayout =(RelativeLayout) view.findViewById(R.id.Setting_RelativeLayout);
		Setting_RelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, SettingActivity.class);
				MainSlidingMenuActivity mainActivity=(MainSlidingMenuActivity) getActivity();
				mainActivity.showContent();
			}
		});
		DropOut_RelativeLayout =(RelativeLayout) view.findViewById(R.id.DropOut_RelativeLayout);
		DropOut_RelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logout runs in order: stop push, open LoginActivity, remove this fragment from
				// the host, then finish the host, so the main screen does not stay behind the
				// login screen.
				SysApplication.getInstance().stopJPush();
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
				MainSlidingMenuActivity mainActivity=(MainSlidingMenuActivity) getActivity();
				mainActivity.removeCurrentFragment();
				mainActivity.finish();
			}
		});
		
	}
	
	@Override
	public void onResume() {
		// With no stored id the request goes out with -1, and with no stored token it goes out
		// with an empty string. The request is still sent in both cases.
		setUserInfoModel.UserId=globalVariablesp.getInt("FirstID", -1);//用户ID
		setUserInfoModel.Token=globalVariablesp.getString("Access_Token", "");//令牌
		asyncUserInfoDAL=new AsyncUserInfoDAL();
		// Each resume creates a new cached thread pool for the fetch.
		asyncUserInfoDAL.executeOnExecutor(Executors.newCachedThreadPool());
		super.onResume();
	}
	
	/**
	 * 异步线程获取用户信息
	 */
	class AsyncUserInfoDAL extends AsyncTask<String, String, String> {
		/**
		 * Private to each run, so that onPostExecute reads state from the same instance that made
		 * the request.
		 */
		private UserInfoDAL userInfoDAL;

		@Override
		protected String doInBackground(String... params) {
			// Each run keeps its own DAL. onPostExecute reads returnState() from this same
			// instance, so it must be the one that ran UserInfo.
			userInfoDAL=new UserInfoDAL();
			// The returned string is either the string "NetworkError", which marks a failed call,
			// or the DAL's response.
			return userInfoDAL.UserInfo(setUserInfoModel);
		}
		
		@Override
		protected void onPostExecute(String str) {
			// Runs on the UI thread. The name changes only when the call did not fail and
			// returnState() equals Constant.State_0. Any exception while reading Username is
			// caught and printed, so the previous text stays shown. A network failure shows a
			// short toast.
			if(!"NetworkError".equals(str))
			{
				if(userInfoDAL.returnState()==Constant.State_0)
				{
					try {
						LeftMenu_Name.setText(userInfoDAL.returnUserInfoReturnModel().UserInfo.Username);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				Toast.makeText(context, R.string.app_NetworkError, Toast.LENGTH_SHORT).show();
			}
		}
	}
}

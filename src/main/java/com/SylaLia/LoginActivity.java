/*
 * Signs in with an account and password, or with a fixed trial account, and opens the main screen
 * on success. onCreate handles the first-run notice, then getView wires the buttons and
 * LoadLoginInformation refills the fields with the last saved entries. Each attempt starts a fresh
 * AsyncLogin, which calls LoginDAL.Login off the main thread; onPostExecute reads that same DAL
 * for the state, login type and token. On state 0 it stores user or device details and the token
 * in the "globalvariable" preferences that other screens read. It then enables push and replaces
 * itself with MainSlidingMenuActivity.
 */
package com.SylaLia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.Peltera_Car_Machine_Logic.LoginDAL;
import com.Peltera_Car_Machine_Model.LoginDeviceInfoModel;
import com.Peltera_Car_Machine_Model.LoginModel;
import com.Peltera_Car_Machine_Model.LoginUserInfoModel;
import com.RalveTra.Constant;
import com.RalveTra.SysApplication;
import com.RalveTra.ToolsClass;
import com.peltera.NewGps2013_Google_OBD.R;

import java.util.Locale;
import java.util.concurrent.Executors;

public class LoginActivity extends Activity {
	private EditText Login_EMail, Login_Password;
	private LoginDAL loginDAL;
	private LoginModel loginModel;
	private SharedPreferences globalVariablesp;
	private Context context;
	private Button Login_LoginBtn;
	private RelativeLayout Login_Experience, Login_Register;
	private Dialog progressDialog;
	private AsyncLogin asyncLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		setContentView(R.layout.login_view);
		context = this;
		globalVariablesp = getSharedPreferences("globalvariable",
				Context.MODE_PRIVATE);

		// Written on every launch, not only the first.
		globalVariablesp.edit().putBoolean("IsPolymerization", true).commit();

		// A missing key counts as a first run, so a fresh install shows the dialog below once.
		Boolean isFirstRun = globalVariablesp.getBoolean("isFirstRun", true);
		SharedPreferences.Editor editor = globalVariablesp.edit();
		// is first login
		if (isFirstRun) {
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.alertDialog_setting)
					.setCancelable(false)
					.setPositiveButton(R.string.alertDialog_OK,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();

								}
							}).create();
			// The flag below is saved right after show, not in the OK handler, so the dialog does
			// not come back even if it is never confirmed.
			alertDialog.show();
			// 将首次运行标志位设置为false，下次启动时不再显示提示框
			editor.putBoolean("isFirstRun", false);
			editor.commit();
		}
		loginModel = new LoginModel();
		loginDAL = new LoginDAL();
		asyncLogin = new AsyncLogin();

		getView();
		LoadLoginInformation();
	}

	private void getView() {
		progressDialog = new ToolsClass().createLoadingDialog(context, context
				.getResources().getString(R.string.Login_Loding));
		progressDialog.setCancelable(true);
		progressDialog
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancels only the AsyncLogin that is current when the dialog is
						// cancelled.
						asyncLogin.cancel(true);

					}
				});
		this.Login_EMail = (EditText) this.findViewById(R.id.Login_EMail);
		this.Login_Password = (EditText) this
				.findViewById(R.id.Login_Password);
		this.Login_LoginBtn = (Button) this.findViewById(R.id.Login_LoginBtn);
		Login_LoginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both fields are checked after trimming, so an entry of only spaces counts as
				// empty; the account is checked first.
				if ("".equals(Login_EMail.getText().toString().trim())) {
					Toast.makeText(context, R.string.Login_Account_Empty,
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(Login_Password.getText().toString().trim())) {
					Toast.makeText(context, R.string.Login_Password_Empty,
							Toast.LENGTH_SHORT).show();
				} else {

					// The request gets trimmed text, but the saved copy below keeps the raw text,
					// so "  bob " is sent as "bob" and refilled later as "  bob ".
					loginModel.Name = Login_EMail.getText().toString().trim();
					loginModel.Pass = Login_Password.getText()
							.toString().trim();

					// 将用户输入的帐号和密码存到sharedPreferences中
					globalVariablesp
							.edit()
							.putString("LoginAccount",
									Login_EMail.getText().toString())
							.putString("LoginPassword",
									Login_Password.getText().toString())
							.commit();
					// A new task for each attempt, because an AsyncTask runs only once; the field
					// must point at it so the cancel hook can reach it.
					asyncLogin = new AsyncLogin();
					asyncLogin.executeOnExecutor(
							Executors.newCachedThreadPool(), new String[0]);
					progressDialog = new ToolsClass().createLoadingDialog(
							context, context.getResources().getString(
									R.string.Login_Loding));
					progressDialog.show();
				}

			}
		});
		Login_Experience = (RelativeLayout) this
				.findViewById(R.id.Login_Experience);
		Login_Experience.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The trial path sends a fixed account pair and saves nothing, so the fields keep
				// whatever the user typed.
				loginModel.Name = "123456";
				loginModel.Pass = "123456";
				asyncLogin = new AsyncLogin();
				asyncLogin.executeOnExecutor(Executors.newCachedThreadPool(),
						new String[0]);
				progressDialog = new ToolsClass().createLoadingDialog(context,
						context.getResources().getString(R.string.Login_Loding));
				progressDialog.show();
			}
		});
		
		findViewById(R.id.btn_lang).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Resources res = getResources();
				 DisplayMetrics dm =   res.getDisplayMetrics();
				 Configuration conf = res.getConfiguration(); 
				 // Changes only the configuration of the app's resources. Text already set on
				 // views stays as it is; only later resource lookups use the new locale.
				 conf.locale = new Locale("AR");
				 
				// 通过 updateConfiguration() 将应用资源的语言切换为阿拉伯语
				res.updateConfiguration(conf, dm);
				
			}
		});
	}

	/**
	 * Both fields default to empty when nothing has been saved.
	 */
	public void LoadLoginInformation() {

		Login_EMail.setText(globalVariablesp.getString("LoginAccount", ""));
		Login_Password.setText(globalVariablesp.getString("LoginPassword", ""));
	}

	class AsyncLogin extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			// Replaces the activity's field, so onPostExecute reads the reply of the latest run.
			loginDAL = new LoginDAL();
			return loginDAL.Login(loginModel);

		}

		@Override
		protected void onPostExecute(String result) {
			// Comparing from the literal side means a null result falls to the else branch instead
			// of throwing here.
			if ("NetworkError".equals(result)) {
				Toast.makeText(context,
						R.string.app_NetworkError, Toast.LENGTH_SHORT).show();

			} else {
				if (loginDAL.returnState() == Constant.State_0) {
					// The login type decides which keys are written: user logins save account
					// details, and device logins save the device id and name.
					if (loginDAL.returnloginType() == Constant.LoginType_User) {
						try {
							LoginUserInfoModel loginUserInfoModel = loginDAL
									.returnLoginUserInfoModel();
							// FirstID, FirstName and FirstUserType get the same values as UserID,
							// UserName and UserType at login.
							globalVariablesp
									.edit()
									.putInt("UserID",
											loginUserInfoModel.Item.UserId)
									.putString("UserName",
											loginUserInfoModel.Item.Username)
									.putString("LoginName",
											loginUserInfoModel.Item.LoginName)
									.putString("UserHeadImage",
											loginUserInfoModel.Item.Avatar)
									.putString("AppDownloadURL",
											loginUserInfoModel.Item.CodeUrl)
									.putString("UserEmail",
											loginUserInfoModel.Item.Email)
									.putString("TimeZone",
											loginUserInfoModel.Item.Timezone)
									.putInt("DeviceCount",
											loginUserInfoModel.Item.DeviceCount)
									.putInt("FirstID",
											loginUserInfoModel.Item.UserId)
									.putString("FirstName",
											loginUserInfoModel.Item.Username)
									.putInt("UserType",
											loginUserInfoModel.Item.UserType)
									.putInt("FirstUserType",
											loginUserInfoModel.Item.UserType)
									.commit();

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else if (loginDAL.returnloginType() == Constant.LoginType_Device) {
						// A failure in either branch is only printed; the shared keys below are
						// still written and the main screen still opens.
						try {
							LoginDeviceInfoModel loginDeviceInfoModel = loginDAL
									.returnLoginDeviceInfoModel();
							globalVariablesp
									.edit()
									.putInt("DeviceID",
											loginDeviceInfoModel.Item.DeviceId)
									.putString("DeviceName",
											loginDeviceInfoModel.Item.DeviceName)
									.putString("LoginName",
											loginDeviceInfoModel.Item.LoginName)
									.putString("TimeZone",
											loginDeviceInfoModel.Item.Timezone)
									.commit();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					try {

						// The token is stored twice, as Access_Token and FirstAccess_Token;
						// ThirdType is reset to -1 and From to an empty string.
						globalVariablesp
								.edit()
								.putInt("LoginType",
										loginDAL.returnloginType())
								.putString("Access_Token",
										loginDAL.returnAccessToken())
								.putBoolean("LoginSuccess", true)
								.putInt("ThirdType", -1).putString("From", "")
								.putString("FirstAccess_Token",
										loginDAL.returnAccessToken()).commit();

					} catch (Exception e) {
						e.printStackTrace();
					}
					SysApplication.getInstance().setPush();

					Intent intent = new Intent(context,
							MainSlidingMenuActivity.class);
					startActivity(intent);
					finish();

				}
				else if (loginDAL.returnState() == Constant.State_1000) {
					// An unknown account and a wrong password each get their own message; any
					// other state falls through to the generic failure.
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.Login_AccountDoesNotExist),
							Toast.LENGTH_SHORT).show();
				}
				else if (loginDAL.returnState() == Constant.State_1004) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.Login_PasswordError),
							Toast.LENGTH_SHORT).show();
				} 
				 else {
				 Toast.makeText(context,
				context.getResources().getString(R.string.Login_Failure),
						Toast.LENGTH_SHORT).show();
					
				 }
			}
			// Runs on every outcome, including after finish() on success.
			progressDialog.dismiss();
		}
	}

}

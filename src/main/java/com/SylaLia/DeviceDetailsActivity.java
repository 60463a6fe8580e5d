/*
 * Shows one tracking device's details and lets the user edit and save them. onCreate reads the
 * device id and access token from the "globalvariable" preferences, wires the views in getView,
 * then runs AsyncGetDeviceInfoDAL in the background; its onPostExecute fills the screen through
 * setView and dismisses the loading dialog. The tick button copies the edit fields into a
 * SetEditDeviceModel and sends it through AsyncEditDeviceDAL. The picture popup runs a camera or
 * gallery step, then a crop step, through onActivityResult, ending with a Base64 image in
 * ImageBase64String that the next save sends as the avatar.
 */
package com.SylaLia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.Peltera_Car_Machine_Logic.EditDeviceDAL;
import com.Peltera_Car_Machine_Logic.GetDeviceInfoDAL;
import com.Peltera_Car_Machine_Model.GetDeviceInfoReturnModel;
import com.Peltera_Car_Machine_Model.SetDeviceInfoModel;
import com.Peltera_Car_Machine_Model.SetEditDeviceModel;
import com.Peltera_Car_Machine_MyView.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.SwipeBackActivity;
import com.RalveTra.ToolsClass;
import com.peltera.NewGps2013_Google_OBD.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalBitmap;

/**
 * 设备详细
 * */
public class DeviceDetailsActivity extends SwipeBackActivity{
	private Context context;
	private SharedPreferences globalVariablesp;//全局变量存储
	private ImageView main_title_button_left,main_title_button_Right;
	private MyTextViw main_title_textview_left;//标题栏
	
	//拍照选图
	private PopupWindow SelectPicturePopupWindow;
	/**
	 * Created in getView and shown by onCreate; AsyncGetDeviceInfoDAL dismisses it when the load
	 * finishes, whatever the outcome.
	 */
	private Dialog progressDialog;
	/** 请求码_拍照 */  
	public static final int PHOTOGRAPH = 1;  
	/** 请求码_选择照片 */  
	public static final int PHOTOZOOM = 2;   
	/** 请求码_处理照片*/  
	public static final int PHOTORESULT = 3;   
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Compared with the result code in onActivityResult; Android's RESULT_CANCELED is also 0, so a
	 * cancelled camera, gallery or crop screen is ignored.
	 */
	public static final int NONE = 0;  
	private FinalBitmap finalBitmap;
	private File picture;
	private Uri imageUri;
	/**
	 * Holds a leading slash, so it can be joined to the storage directory either as a child name
	 * or by plain string concatenation and give the same path both times.
	 */
	private String ImageName="";
	
	private MyTextViw Devicedetails_CarNo,Devicedetails_Time,Devicedetails_Status,Imei_MyTextViw,
	Model_MyTextViw,StartData_MyTextViw,EndData_MyTextViw;
	private EditText DeviceName_EditText,CarNumber_EditText,Linkman_EditText,Phone_EditText;
	private LinearLayout Tracking_LinearLayout,History_LinearLayout,Fence_LinearLayout,
	Alarm_LinearLayout,Setting_LinearLayout;
	/**
	 * Stays empty until a crop returns a bitmap, so a save made before any picture is chosen sends
	 * an empty Avatar.
	 */
	private String ImageBase64String="";
	
	//设备详情
	private SetDeviceInfoModel setDeviceInfoModel;
	private GetDeviceInfoDAL getDeviceInfoDAL;
	private AsyncGetDeviceInfoDAL asyncGetDeviceInfoDAL;
	private GetDeviceInfoReturnModel getDeviceInfoReturnModel;
	
	//同步车机
	private SetEditDeviceModel setEditDeviceModel;
	private EditDeviceDAL editDeviceDAL;
	private AsyncEditDeviceDAL asyncEditDeviceDAL;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devicedetails_view);
		context = this;
		globalVariablesp = getSharedPreferences("globalvariable", 0);
		setDeviceInfoModel = new SetDeviceInfoModel();
		// A missing DeviceID falls back to 0 and a missing token to the empty string; the request
		// is sent with these values anyway.
		setDeviceInfoModel.DeviceId = globalVariablesp.getInt("DeviceID", 0);
		setDeviceInfoModel.Token = globalVariablesp.getString("Access_Token", "");
		getDeviceInfoDAL = new GetDeviceInfoDAL();
		asyncGetDeviceInfoDAL = new AsyncGetDeviceInfoDAL();
		getDeviceInfoReturnModel = new GetDeviceInfoReturnModel();
		
		setEditDeviceModel = new SetEditDeviceModel();
		editDeviceDAL = new EditDeviceDAL();
		asyncEditDeviceDAL = new AsyncEditDeviceDAL();
		
		finalBitmap = FinalBitmap.create(context);//初始化FinalBitmap模块
		// Placeholder setup failures are swallowed so that an image configuration problem cannot
		// stop the screen from opening.
		try{
			finalBitmap.configLoadingImage(R.drawable.app_defult_headimage);
			finalBitmap.configLoadfailImage(R.drawable.app_defult_headimage);
		}catch(Exception e){
		}
		
		
		// Must run before show() and before the task starts, because it creates the progress
		// dialog that both of them use.
		getView();
		// Replaces the instance made above, so the field holds the task that actually runs and the
		// dialog's cancel listener cancels that one.
		asyncGetDeviceInfoDAL = new AsyncGetDeviceInfoDAL();
		asyncGetDeviceInfoDAL.executeOnExecutor(Executors.newCachedThreadPool());
		progressDialog.show();
	}
	
	/** 设置控件视图 */
	private void getView() {
		//读取请稍后
		progressDialog = new ToolsClass().createLoadingDialog(context,
				context.getResources().getString(R.string.app_Loding));
		// Backing out of the dialog cancels the load; a cancelled AsyncTask skips onPostExecute,
		// so setView does not run.
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				asyncGetDeviceInfoDAL.cancel(true);
			}
		});
		
		// 标题栏
		main_title_button_left = (ImageView) findViewById(R.id.main_title_button_left);
		main_title_button_left.setBackgroundResource(R.drawable.title_return);
		main_title_button_left.setVisibility(View.VISIBLE);
		main_title_button_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		main_title_textview_left = (MyTextViw)findViewById(R.id.main_title_textview_left);
		
		main_title_button_Right = (ImageView) findViewById(R.id.main_title_button_Right);
        main_title_button_Right.setBackgroundResource(R.drawable.app_tick);
        main_title_button_Right.setVisibility(View.VISIBLE);
        main_title_button_Right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh model is built on each tap from the current edit fields, so text typed
				// after the initial load is what gets sent.
				setEditDeviceModel = new SetEditDeviceModel();
				setEditDeviceModel.DeviceId = globalVariablesp.getInt("DeviceID", 0);
				setEditDeviceModel.DeviceName = DeviceName_EditText.getText().toString();
				setEditDeviceModel.CarNum = CarNumber_EditText.getText().toString();
				setEditDeviceModel.Contact = Linkman_EditText.getText().toString();
				setEditDeviceModel.ContactPhone = Phone_EditText.getText().toString();
				setEditDeviceModel.Avatar = ImageBase64String;
				setEditDeviceModel.Token = globalVariablesp.getString("Access_Token", "");
				
				// An AsyncTask instance can execute only once, so each save needs a new task
				// object.
				asyncEditDeviceDAL = new AsyncEditDeviceDAL();
				asyncEditDeviceDAL.executeOnExecutor(Executors.newCachedThreadPool());
			}
		});
        
        Devicedetails_CarNo = (MyTextViw)findViewById(R.id.Devicedetails_CarNo);
        Devicedetails_Time = (MyTextViw)findViewById(R.id.Devicedetails_Time);
        Devicedetails_Status = (MyTextViw)findViewById(R.id.Devicedetails_Status);
        
        DeviceName_EditText = (EditText)findViewById(R.id.DeviceName_EditText);
        CarNumber_EditText = (EditText)findViewById(R.id.CarNumber_EditText);
        Linkman_EditText = (EditText)findViewById(R.id.Linkman_EditText);
        Phone_EditText = (EditText)findViewById(R.id.Phone_EditText);
        
        Imei_MyTextViw = (MyTextViw)findViewById(R.id.Imei_MyTextViw);
        Model_MyTextViw = (MyTextViw)findViewById(R.id.Model_MyTextViw);
        StartData_MyTextViw = (MyTextViw)findViewById(R.id.StartData_MyTextViw);
        EndData_MyTextViw = (MyTextViw)findViewById(R.id.EndData_MyTextViw);
        
        Tracking_LinearLayout = (LinearLayout)findViewById(R.id.Tracking_LinearLayout);
        Tracking_LinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, TrackingActivity.class);
			}
		});
        
        History_LinearLayout = (LinearLayout)findViewById(R.id.History_LinearLayout);
        History_LinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, HistoryActivity.class);
			}
		});
        
        Fence_LinearLayout = (LinearLayout)findViewById(R.id.Fence_LinearLayout);
        Fence_LinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, GeoFenceListActivity.class);
			}
		});
        
        Alarm_LinearLayout = (LinearLayout)findViewById(R.id.Alarm_LinearLayout);
        Alarm_LinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit() writes synchronously, so the flag is stored before the exception list
				// screen starts and can read it.
				globalVariablesp.edit().putString("AlarmListFromMark", "DeviceMessage").commit();
				ToolsClass.startNewAcyivity(context, ExcdeptionListActivity.class);
			}
		});
        
        Setting_LinearLayout = (LinearLayout)findViewById(R.id.Setting_LinearLayout);
        Setting_LinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToolsClass.startNewAcyivity(context, HtmlCommandListActivity.class);
			}
		});
	}

	/**
	 * Called only after a successful load; copies the returned Item into the title, the header
	 * rows, the four editable fields and the read-only rows.
	 */
	private void setView()
	{
		main_title_textview_left.setText(getDeviceInfoReturnModel.Item.Name);
		// Clears FinalBitmap's disk cache each time fresh details arrive, so images cached earlier
		// are fetched again.
		finalBitmap.clearDiskCache();
		Devicedetails_CarNo.setText(getDeviceInfoReturnModel.Item.CarNum);
		Devicedetails_Time.setText(getDeviceInfoReturnModel.Item.CreateTime);
		DeviceName_EditText.setText(getDeviceInfoReturnModel.Item.Name);
		CarNumber_EditText.setText(getDeviceInfoReturnModel.Item.CarNum);
		Linkman_EditText.setText(getDeviceInfoReturnModel.Item.CarUsername);
		Phone_EditText.setText(getDeviceInfoReturnModel.Item.CellPhone);
		Imei_MyTextViw.setText(getDeviceInfoReturnModel.Item.Sn);
		Model_MyTextViw.setText(getDeviceInfoReturnModel.Item.ModelName);
		// CreateTime fills both the header time row and the start date row.
		StartData_MyTextViw.setText(getDeviceInfoReturnModel.Item.CreateTime);
		EndData_MyTextViw.setText(getDeviceInfoReturnModel.Item.ExpireTime);
	}
	
	/**
	 * Builds a bottom popup with three buttons; each button dismisses the popup after its action,
	 * and the camera and gallery buttons start activities whose results come back to
	 * onActivityResult.
	 */
	public void SettingPopupWindow() {
    	LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE); 	    	
        View view = inflater.inflate(R.layout.select_picture_popview,null,true);
        //自定义弹出框控件
        Button Photograph_Button = (Button)view.findViewById(R.id.Photograph_Button);
        Button SelectImage_Button = (Button)view.findViewById(R.id.SelectImage_Button);
        Button Cancel_Button = (Button)view.findViewById(R.id.Cancel_Button);
        
        Photograph_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//根据系统时间生成照片文件名
                ImageName="/"+getStringToday()+".jpg";
                //设置照片路径 这个Uri是自己定义的变量
                imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), ImageName));
                //设置照相意图  
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    
                //将照片存储位置告诉相机  
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); 
                //开启相机 
                startActivityForResult(intent, PHOTOGRAPH);
                
                SelectPicturePopupWindow.dismiss();
			}
		});
        
        SelectImage_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//创建隐式意图并设置意图参数
                Intent intent = new Intent(Intent.ACTION_PICK,null);
                // Restricts the picker to images in external media storage and accepts any image
                // MIME type.
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                //开启相册
                startActivityForResult(intent, PHOTOZOOM);
                
				SelectPicturePopupWindow.dismiss();
			}
		});
        
        Cancel_Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectPicturePopupWindow.dismiss();
			}
		});
        
        SelectPicturePopupWindow = new PopupWindow(view,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, true);
        SelectPicturePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        SelectPicturePopupWindow.setFocusable(true);
        SelectPicturePopupWindow.setTouchable(true);
        SelectPicturePopupWindow.setOutsideTouchable(true);
        // Anchored to the title text only to get a window token; with Gravity.BOTTOM and offsets
        // 0, 0 it sits at the bottom of the screen.
        SelectPicturePopupWindow.showAtLocation(main_title_textview_left, 
        		Gravity.BOTTOM, 
        		0, 
        		0);

        //必须显示声明更新状态
        SelectPicturePopupWindow.update();
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       
        //结果码不等于取消时候  
        if (resultCode != NONE) {  
              
            // Checked before the null test on data, because a camera given EXTRA_OUTPUT may return
            // no intent; the photo is found by its file path instead.
            if (requestCode == PHOTOGRAPH) {  
                //设置文件保存路径这里放在跟目录下  
                File picture = new File(Environment.getExternalStorageDirectory()+ImageName);
                startPhotoZoom(Uri.fromFile(picture));  
            }  
              
            if (data != null) {  
                 
                // Looks up the file path of the chosen image in the media store and keeps it in
                // imageUri, but the crop is started on the content URI returned by the picker.
                if (requestCode == PHOTOZOOM) {  
                	//相册图片显示  
                	Uri originalUri = data.getData();  //获得图片的uri   
                    String[] proj = { MediaStore.Images.Media.DATA };   
                    //好像是android多媒体数据库的封装接口，具体的看Android文档  
                    Cursor cursor = managedQuery(originalUri, proj, null, null, null);   
                    //按我个人理解 这个是获得用户选择的图片的索引值  
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);   
                    //将光标移至开头 ，这个很重要，不小心很容易引起越界  
                    cursor.moveToFirst();   
                    //最后根据索引值获取图片路径   
                    String path = cursor.getString(column_index);
                    imageUri = Uri.parse(path);
                    
                    startPhotoZoom(data.getData());
                }  
                  
                // The crop was asked for return-data, so the cropped bitmap comes back in the
                // extras under "data" and not as a file.
                if (requestCode == PHOTORESULT) {  
                     
                	Bundle extras = data.getExtras();   
                	if (extras != null) {   
                		Bitmap photo = extras.getParcelable("data"); 
						ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
						photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);  
						
						// Only this Base64 string is kept; the tick button sends it as the avatar
						// on the next save.
						ImageBase64String = bitmaptoString(photo, 80);
						
					}
                	
                }  
                  
                // Reached only when the result is not cancelled and an intent came back.
                super.onActivityResult(requestCode, resultCode, data);  
            }  
              
        }  
          
    }  
	
	 /** 
     * 图片裁剪 
     */ 
    public void startPhotoZoom(Uri uri) {   
        // Requests a square crop (aspect 1:1) scaled to 100 by 100 pixels, returned inline so
        // onActivityResult can read it from the extras.
        Intent intent = new Intent("com.android.camera.action.CROP");   
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);   
        intent.putExtra("crop", "true");   
        // aspectX aspectY 是宽高的比例   
        intent.putExtra("aspectX", 1);   
        intent.putExtra("aspectY", 1);   
        // outputX outputY 是裁剪图片宽高   
        intent.putExtra("outputX", 100);   
        intent.putExtra("outputY", 100);   
        intent.putExtra("return-data", true);   
        startActivityForResult(intent, PHOTORESULT);   
    }  	
    
    /** 
	 * 将bitmap转换为base64字符串
	 */
	public String bitmaptoString(Bitmap bitmap, int bitmapQuality) {
		// Compresses to PNG in memory, then Base64-encodes the bytes; the DEFAULT flag inserts
		// line breaks into long output.
		String string = null;
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, bitmapQuality, bStream);
		byte[] bytes = bStream.toByteArray();
		string = Base64.encodeToString(bytes, Base64.DEFAULT);
		return string;
	}
	
	/**
     * 以当前系统时间为文件名
     */
	 public static String getStringToday() {
	        // The pattern gives a 14-digit string from year through seconds, so two photos taken
	        // within the same second get the same file name.
	        Date currentTime = new Date();  
	        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");  
	        String dateString = formatter.format(currentTime);  
	        return dateString;  
	    }
	
	//获取设备详情
	class AsyncGetDeviceInfoDAL extends AsyncTask<Integer, String, String> { 
		 /**
		  * Runs the network request off the UI thread; the DAL keeps the state and parsed model
		  * that onPostExecute reads afterwards.
		  */
		 protected String doInBackground(Integer... params) {
			 getDeviceInfoDAL = new GetDeviceInfoDAL();
			 return getDeviceInfoDAL.GetDeviceInfo(setDeviceInfoModel);
	    } 
		protected void onPostExecute(String result) {
			// "NetworkError" is the DAL's marker for a failed request and shows a toast; any other
			// result fills the screen only when the state equals Constant.State_0, and is
			// otherwise ignored.
			if(!result.equals("NetworkError")){	
				if(getDeviceInfoDAL.returnState() == Constant.State_0){
					getDeviceInfoReturnModel = getDeviceInfoDAL.returnGetDeviceInfoReturnModel();
					setView();
				}
             }else{
            	Toast.makeText(context, context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
    		}
			progressDialog.dismiss();//取消dialog
		}	
	}
	
	//同步设备信息到车机
	class AsyncEditDeviceDAL extends AsyncTask<Integer, String, String> { 
		 // each save keeps its own DAL, so a second tap does not read this one's reply
		 private EditDeviceDAL editDeviceDAL;
		 /**
		  * Sends the model built by the tick button; the field is shared, so a later tap rebuilds
		  * it before this task has read it.
		  */
		 protected String doInBackground(Integer... params) {
			 editDeviceDAL = new EditDeviceDAL();
			 return editDeviceDAL.EditDevice(setEditDeviceModel);
	    } 
		protected void onPostExecute(String result) {
			// On success shows the server's message and copies the edited car number into the
			// header row; on a failed state nothing is shown, and there is no progress dialog for
			// this task.
			if(!result.equals("NetworkError")){	
				if(editDeviceDAL.returnState() == Constant.State_0){
					Toast.makeText(context, editDeviceDAL.returnMessage(), Toast.LENGTH_SHORT).show();
					Devicedetails_CarNo.setText(CarNumber_EditText.getText().toString());
				}
			}else{
            	Toast.makeText(context, context.getResources().getString(R.string.app_NetworkError), Toast.LENGTH_SHORT).show();
    		}
		}	
	}
}

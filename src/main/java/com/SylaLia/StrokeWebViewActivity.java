/*
 * Shows a device's trip map for one day as a web page in a WebView. getUrl builds the address from
 * stored preferences and from the date shown in TimeText, so TimeText must be set before each
 * call. The page first loads with the current date. A valid date from the picker popup updates
 * TimeText and reloads the page with the new URL. The WebViewClient shows the loading dialog when
 * a page starts and dismisses it when it finishes.
 */
package com.SylaLia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.Peltera_Car_Machine_MyView.MyTextViw;
import com.RalveTra.SwipeBackActivity;
import com.RalveTra.TimePicker_PopView;
import com.RalveTra.ToolsClass;
import com.peltera.NewGps2013_Google_OBD.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 历程    
 * */
public class StrokeWebViewActivity extends SwipeBackActivity {
    
    private Context context;
    private ImageView BackImageView,RightImageView;
    private MyTextViw TitleText,TimeText;
    private TimePicker_PopView timePicker_PopView;
    private SharedPreferences globalVariablesp;
    private WebView WebView;
    private Dialog progressDialog;
    /**
     * Ends with "?", so getUrl appends its query parameters directly.
     */
    private String Url="http://203.0.113.10:8050/OBDAPPHtml/html/MapTrip.html?";
    /**
     * Only set when LoginType is 0 or 1; for any other value it keeps its previous content, which
     * is "" before the first load.
     */
    private String requestUrl="";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.strokewebview_view);
        context=this;
        globalVariablesp=getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
        getView();
    }
    
    public void getView(){
        progressDialog =new ToolsClass().createLoadingDialog(context, context.getResources().getString(R.string.app_Loding));
        progressDialog.setCancelable(true);
        // Cancelling only hides the dialog; the page keeps loading.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
        // Shown before the WebView exists; the first onPageFinished dismisses it.
        progressDialog.show();
        
        BackImageView=(ImageView)findViewById(R.id.main_title_button_left);
        BackImageView.setImageResource(R.drawable.title_return);
        BackImageView.setVisibility(View.VISIBLE);
        BackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        TitleText=(MyTextViw)findViewById(R.id.main_title_textview_left);
        TitleText.setVisibility(View.VISIBLE);
        TitleText.setText(context.getResources().getString(R.string.Stroke_Title));
  
        TimeText=(MyTextViw)findViewById(R.id.main_title_textview_center);        
        TimeText.setVisibility(View.VISIBLE);
        // Must be set before the initial getUrl call below, because getUrl reads its CheckDate
        // from this text.
        TimeText.setText(new ToolsClass().getCurrentTime().split(" ")[0]);
  
        RightImageView=(ImageView)findViewById(R.id.main_title_button_right);
        RightImageView.setImageResource(R.drawable.title_time);
        RightImageView.setVisibility(View.VISIBLE);
        RightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
                Date curDate =new Date(System.currentTimeMillis());
                String str = formatter.format(curDate);
                timePicker_PopView=new TimePicker_PopView(StrokeWebViewActivity.this,str);
                timePicker_PopView.showAtLocation(TitleText, Gravity.BOTTOM, 0, 0);
                timePicker_PopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    
                    @Override
                    public void onDismiss() {
                            // The picker returns its choice through the "DatePickerTime"
                            // preference; when it is empty, dismissing does nothing.
                            if (!globalVariablesp.getString("DatePickerTime", "").equals("")) {
                                try {
                                    // When DateCompare returns true, only a toast is shown and the
                                    // page is not reloaded.
                                    if (new ToolsClass().DateCompare(globalVariablesp.getString("DatePickerTime", ""), new ToolsClass().getCurrentTime())) {
                                        Toast.makeText(context, context.getResources().getString(R.string.app_ExceedDay), Toast.LENGTH_SHORT).show();
                                    }else{
                                        // Updated before getUrl runs, so the new date goes into
                                        // CheckDate.
                                        TimeText.setText(globalVariablesp.getString("DatePickerTime", ""));
                                        // LoginType 0 sends the stored UserID, while LoginType 1
                                        // sends UserID=0 and identifies the device only by id and
                                        // serial.
                                        if(globalVariablesp.getInt("LoginType", 0)==0){
                                            requestUrl=getUrl(globalVariablesp.getInt("UserID", 0), globalVariablesp.getInt("DeviceID", 0));
                                        }else if (globalVariablesp.getInt("LoginType", 0)==1) {
                                            requestUrl=getUrl(0, globalVariablesp.getInt("DeviceID", 0));
                                        }
                                        try {
                                            // Wrapped so that an exception here is only printed
                                            // and the new URL still loads.
                                            WebView.clearFormData();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        WebView.loadUrl(requestUrl);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                    }
                });
            }
        });
        
        if (globalVariablesp.getInt("LoginType", 0)==0) {
            requestUrl=getUrl(globalVariablesp.getInt("UserID", 0), globalVariablesp.getInt("DeviceID", 0));
        }else if(globalVariablesp.getInt("LoginType", 0)==1){
            requestUrl=getUrl(0, globalVariablesp.getInt("DeviceID", 0));
        }
         WebView = (WebView) findViewById(R.id.WebView);
         // JavaScript is on for the page's scripts, and the wide viewport with overview mode fits
         // the page to the screen width.
         WebView.getSettings().setJavaScriptEnabled(true);
         WebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
         WebView.getSettings().setUseWideViewPort(true);
         WebView.getSettings().setLoadWithOverviewMode(true);
         WebView.setWebViewClient(new WebViewClient(){
             @Override
             public void onPageStarted(WebView view, String url, Bitmap favicon) {
                 // Runs on each page start, including reloads from the date picker, so every load
                 // shows the dialog again.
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
          WebView.loadUrl(requestUrl);
    }
    
    private String getUrl(int UserID,int DeviceID){
        // UserID 5 and DeviceID 12 give Url followed by "UserID=5&DeviceID=12&IMEI=" and then the
        // stored SerialNumber, "&CheckDate=" and the trimmed TimeText. The values are joined as
        // they are, without URL encoding.
        String returnUrl=Url+"UserID="+UserID+"&DeviceID="+DeviceID+"&IMEI="+globalVariablesp.getString("SerialNumber", "")+"&CheckDate="+TimeText.getText().toString().trim();
        Log.i("Test", returnUrl);
        return returnUrl;
    }
}

/*
 * Lists one device's trips for a single day and opens a trip's detail screen when a row is tapped.
 * onCreate fills obdTravelListGetModel with the stored device id and token and a range from
 * midnight of the current day to now, then builds the views and starts an AsyncObdTravelList.
 * Picking a date in the popup, or pulling the list down, cancels the running task and starts a
 * fresh one. Each task reads the shared request model and, in onPostExecute, replaces the contents
 * of list, which the adapter also holds. Each finished load then closes the refresh indicator and
 * the loading dialog.
 */
package com.SylaLia;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.SybeLia.StrokeListAdapter;
import com.Peltera_Car_Machine_Logic.ObdTravelListDAL;
import com.Peltera_Car_Machine_Model.ObdTravelListGetModel;
import com.Peltera_Car_Machine_Model.ObdTravelListModel;
import com.Peltera_Car_Machine_MyView.MyTextViw;
import com.RalveTra.Constant;
import com.RalveTra.SwipeBackActivity;
import com.RalveTra.TimePicker_PopView;
import com.RalveTra.ToolsClass;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltera.NewGps2013_Google_OBD.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 历程
 * */
public class StrokeActivity extends SwipeBackActivity{
    
    private Context context;
    private ImageView BackImageView,RightImageView;
    private MyTextViw TitleText,TimeText;
    private TimePicker_PopView timePicker_PopView;
    private SharedPreferences globalVariablesp;
    private PullToRefreshListView strokeListView;
    private StrokeListAdapter strokeListAdapter;
    /**
     * The adapter is given this same list, so loads clear and refill it in place rather than
     * assigning a new list.
     */
    public List<ObdTravelListModel> list;
    /**
     * The date picker changes Start and End here, each task reads the model on its background
     * thread, and the item click copies Start and End into preferences.
     */
    private ObdTravelListGetModel obdTravelListGetModel;
    private ObdTravelListDAL obdTravelListDAL;
    /**
     * Points at the most recently started load; the dialog's cancel listener, the date picker and
     * the refresh listener all cancel whatever task is stored here when they run.
     */
    private AsyncObdTravelList asyncObdTravelList;
    /**
     * Created in getView, so getView must run before the show() at the end of onCreate.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stroke_list_view);
        globalVariablesp=getSharedPreferences("globalvariable", Context.MODE_PRIVATE);
        context=this;
        obdTravelListGetModel = new ObdTravelListGetModel();
        // If no device id has been stored, the request is sent with 0.
        obdTravelListGetModel.DeviceId=globalVariablesp.getInt("DeviceID", 0);
        // Takes the text before the first space of the current time, adds " 00:00:00" and converts
        // it with getStringToUTC, so the default range starts at midnight of the current day.
        obdTravelListGetModel.Start=new ToolsClass().getStringToUTC(new ToolsClass().getCurrentTime().split(" ")[0] +" 00:00:00");
        obdTravelListGetModel.End=new ToolsClass().getStringToUTC(new ToolsClass().getCurrentTime());
        obdTravelListGetModel.Token=globalVariablesp.getString("Access_Token", "");
        obdTravelListDAL = new ObdTravelListDAL();
        asyncObdTravelList = new AsyncObdTravelList();
        list=new ArrayList<ObdTravelListModel>();
        // Must run before the task starts, because onPostExecute uses the adapter, the list view
        // and the dialog that getView creates.
        getView();
        asyncObdTravelList=new AsyncObdTravelList();
        // Each run gets its own new cached pool instead of AsyncTask's default serial queue, so a
        // new load never waits behind a cancelled one.
        asyncObdTravelList.executeOnExecutor(Executors.newCachedThreadPool(),new String[0]);   
        progressDialog.show();
    }
    
    public void getView(){
        progressDialog =new ToolsClass().createLoadingDialog(context, context.getResources().getString(R.string.app_Loding));
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a cancelled
                // load leaves the list as it was.
                asyncObdTravelList.cancel(true);
            }
        });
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
        // Shows only the text before the first space of the current time, matching the default
        // range.
        TimeText.setText(new ToolsClass().getCurrentTime().split(" ")[0]);
  
        RightImageView=(ImageView)findViewById(R.id.main_title_button_right);
        RightImageView.setImageResource(R.drawable.title_time);
        RightImageView.setVisibility(View.VISIBLE);
        RightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Today's date in yyyy-MM-dd is passed to the picker as its starting value.
                SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
                Date curDate =new Date(System.currentTimeMillis());
                String str = formatter.format(curDate);
                timePicker_PopView=new TimePicker_PopView(StrokeActivity.this,str);
                timePicker_PopView.showAtLocation(TitleText, Gravity.BOTTOM, 0, 0);
                timePicker_PopView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    
                    @Override
                    public void onDismiss() {
                            // The picker hands back its result through the "DatePickerTime"
                            // preference; if that preference is empty, dismissing changes nothing.
                            if (!globalVariablesp.getString("DatePickerTime", "").equals("")) {
                                try {
                                    // When DateCompare returns true for the picked date against
                                    // the current time, only a toast is shown and the old range
                                    // and list stay.
                                    if (new ToolsClass().DateCompare(globalVariablesp.getString("DatePickerTime", ""), new ToolsClass().getCurrentTime())) {
                                        Toast.makeText(context, context.getResources().getString(R.string.app_ExceedDay), Toast.LENGTH_SHORT).show();
                                    }else{
                                        // The picked date gets 00:00:00 here and 23:59:59 on the
                                        // next line, so the range covers that whole day.
                                        obdTravelListGetModel.Start=new ToolsClass().getStringToUTC(globalVariablesp.getString("DatePickerTime", "") +" 00:00:00");
                                        obdTravelListGetModel.End=new ToolsClass().getStringToUTC(globalVariablesp.getString("DatePickerTime", "") +" 23:59:59");
                                        TimeText.setText(globalVariablesp.getString("DatePickerTime", ""));
                                        // Cancelling first stops the older load from delivering
                                        // its result after the new one and overwriting the list.
                                        asyncObdTravelList.cancel(true);
                                        asyncObdTravelList=new AsyncObdTravelList();
                                        asyncObdTravelList.executeOnExecutor(Executors.newCachedThreadPool(),new String[0]);   
                                        progressDialog.show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                    }
                });
            }
        });
        
        strokeListView=(PullToRefreshListView)findViewById(R.id.pull_refresh_list); 
        strokeListView.setScrollingWhileRefreshingEnabled(!strokeListView.isScrollingWhileRefreshingEnabled());
        // Only pull-down refresh is enabled; there is no pull-up loading of more rows.
        strokeListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH); 
        strokeListAdapter=new StrokeListAdapter(context, list);
        strokeListView.setAdapter(strokeListAdapter);
        strokeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The clicked position is one ahead of the index in list, so row position 1 reads
				// list index 0. commit writes synchronously, so the values are stored before the
				// next activity starts.
				globalVariablesp.edit()
				    .putInt("TravelId", list.get(position-1).TravelId)    
                    .putString("StartTime", obdTravelListGetModel.Start)    
                    .putString("EndTime", obdTravelListGetModel.End)  
                    .putString("TravelStartTime",list.get(position-1).StartTime)    
                    .putString("TravelEndTime", list.get(position-1).EndTime)
                    .putString("TravelStartAddress",list.get(position-1).StartAddress)    
                    .putString("TravelEndAddress",list.get(position-1).EndAddress)    
                    .commit();
                ToolsClass.startNewAcyivity(context, OBDActivity.class);
			}
       });
        
        //刷新事件
        strokeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                try {
                    asyncObdTravelList.cancel(true);
                } catch (Exception e) {
                }
                // A pull refresh shows no dialog because the pull indicator is already visible;
                // onPostExecute still calls dismiss, which does nothing on a dialog that is not
                // showing.
                asyncObdTravelList=new AsyncObdTravelList();
                asyncObdTravelList.executeOnExecutor(Executors.newCachedThreadPool(),new String[0]);
                
            }
        });
    }
    
    /**
     * Sends the request on a background thread, then updates the list on the UI thread.
     */
    class AsyncObdTravelList extends AsyncTask<String, String, String>{
        // each load keeps its own DAL, so two that overlap read their own replies
        private ObdTravelListDAL obdTravelListDAL;

        @Override
        protected String doInBackground(String... arg0) {
            obdTravelListDAL =new ObdTravelListDAL();
            // Returns the DAL's reply; the text "NetworkError" marks a failed request.
            return obdTravelListDAL.ObdTravelList(obdTravelListGetModel);
        }

        @Override
        protected void onPostExecute(String result) {
            if (!"NetworkError".equals(result)) {
                // State_0 or State_100 replaces the list with the reply's Items; any other state
                // empties it.
                if (obdTravelListDAL.returnState()==Constant.State_0 || obdTravelListDAL.returnState()==Constant.State_100) {
                        list.clear();
                        list.addAll(obdTravelListDAL.returnObdTravelListResultModel().Items);
                        strokeListAdapter.updateListView(list);
                }else{
                        list.clear();
                        strokeListAdapter.updateListView(list);
                }
            }else{
                // On a network error the list keeps its previous rows and only a toast is shown.
                Toast.makeText(context, R.string.app_NetworkError, Toast.LENGTH_SHORT).show();
            }
            try {
                // Called for every load, including ones not started by a pull, and any exception
                // it throws is ignored.
                strokeListView.onRefreshComplete();
            } catch (Exception e) {
            }
            progressDialog.dismiss();
        }
        
    }
}

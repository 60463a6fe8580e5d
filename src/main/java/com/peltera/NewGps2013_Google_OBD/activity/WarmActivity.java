/*
 * Shows a paged list of alarm records for the current user (Type 0) or the current device (Type
 * 1), starting from rows cached in SQLite. reNewList fetches one page at a time on a background
 * thread through the shared getWarmListDal, then posts to reNewListHandler, which appends the rows
 * on the UI thread, advances pageNo and refreshes the adapter. Two flags are shared by the scroll
 * listener, the refresh button, the handler and the adapter's footer: listNow blocks a second
 * fetch while one is pending, and listMore stops paging once a short or empty page arrives. Page-1
 * results replace the cache through AsyncSQL; when page 2 is reached, AsyncGetData fetches page 1
 * again into the cache.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peltera.NewGps2013_Google_OBD.R;
import com.peltera.NewGps2013_Google_OBD.logic.GetWarmListDAL;
import com.peltera.NewGps2013_Google_OBD.logic.WarmListSQLiteDAL;
import com.peltera.NewGps2013_Google_OBD.model.WarmListModel;
import com.peltera.NewGps2013_Google_OBD.util.AppData;
import com.peltera.NewGps2013_Google_OBD.util.CaseData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WarmActivity extends Activity {
	private ImageView warmBackBtn,warmRefreshBtn;
	private TextView titleTxt,_textView;
	/**
	 * pageNo is the next page to request and starts at 1; ID holds userId or deviceId depending on
	 * typeId and stays 0 for any other Type.
	 */
	private int typeId,pageNo = 1,pageCount,userId,deviceId,ID,notificationType,exceptionId = 0,state;
	private String userStr,notificationTypeStr,timeZone;
	private ListView warmLv;
	private List<WarmListModel> warmList;
	private WarmListAdapter warmListAdapter;
	private Resources res;
	private AppData appData;
	private CaseData caseData;
	private GetWarmListDAL getWarmListDal;
	private WarmListSQLiteDAL warmListSQLiteDAL;
	/**
	 * listMore stays true until the server returns fewer rows than a page; listNow is true from
	 * the start of a fetch until its result is handled.
	 */
	private boolean listMore = true,listNow = false;
	/**
	 * Last started fetch thread; the scroll listener loads another page only after this thread has
	 * terminated.
	 */
	private Thread reNewThread;
	private RelativeLayout listvFooter;
	private String toastStr;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.warmlist);
	    
	    appData = (AppData)getApplicationContext();
	    caseData = new CaseData();
	    getWarmListDal = new GetWarmListDAL();
	    warmListSQLiteDAL = new WarmListSQLiteDAL();
	    
	    //从上个页面获取该值，决定从哪个界面进来
		typeId = getIntent().getIntExtra("Type", 0);
	    //单页显示的条数
		pageCount = appData.getPageSize();
		//获取时区
		timeZone = appData.getTimeZone();
	    
	    warmBackBtn = (ImageView)findViewById(R.id.main_title_button_left);
	    warmBackBtn.setImageResource(R.drawable.back_btn);
	    warmLv = (ListView)findViewById(R.id.warmList_ListView);
	    
		// Type 0 lists by user ID and hides the back button; Type 1 lists by device ID, shows the
		// back button and lets the list fill the window.
		if(typeId == 0) {
			userId = appData.getUserID();
			ID = userId;
			warmBackBtn.setVisibility(View.GONE);
		}
		if(typeId == 1) {
			deviceId = appData.getDeviceID();
			ID = deviceId;
			warmBackBtn.setVisibility(View.VISIBLE);
			//列表铺满窗口
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
			//设置位置
			lp.setMargins(0, 0, 0, 0);
			warmLv.setLayoutParams(lp);
		}
		// Cache key joining ID and typeId, e.g. ID 42 with Type 1 gives "421", so user and device
		// lists are stored apart.
		userStr = ID+""+typeId;
		
		warmRefreshBtn = (ImageView)findViewById(R.id.main_title_button_right);
		warmRefreshBtn.setImageResource(R.drawable.refresh_btn);
		warmRefreshBtn.setVisibility(View.VISIBLE);
		
		titleTxt = (TextView)findViewById(R.id.main_title_textview_center);
		titleTxt.setText(R.string.app_warmlist);
		titleTxt.setVisibility(View.VISIBLE);
		
		//添加脚加载动画布局
		LayoutInflater _inflater = LayoutInflater.from(this);
		listvFooter = (RelativeLayout)_inflater.inflate(R.layout.list_loading, null);
		// The footer is added before setAdapter, which older ListView versions require; its text
		// view is rewritten in getView to show more, loading or no more data.
		warmLv.addFooterView(listvFooter);
		_textView = (TextView)listvFooter.findViewById(R.id.loading_textView);
		
		warmList = new LinkedList<WarmListModel>();
	    warmListAdapter = new WarmListAdapter(this);
		warmLv.setAdapter(warmListAdapter);
		// Replaces warmList with the cached rows; the adapter reads the field on each call, so it
		// sees the new list.
		getDataFromSQLite();
		warmLv.setTextFilterEnabled(true);
		
		warmLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// A tap on the footer row gives a position one past the end of warmList; the
					// exception from get is caught and nothing opens.
					exceptionId = warmList.get(position).id;
					Intent _intent = new Intent(WarmActivity.this,WarmLocationActivity.class);
					_intent.putExtra("ExceptionID", exceptionId);
					startActivity(_intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		//监听器
		warmLv.setOnScrollListener(new AbsListView.OnScrollListener() {  
			// Position and screen Y of the last row at the last load, so one stop at the bottom
			// triggers only one page load.
			private int getLastVisiblePosition = 0, lastVisiblePositionY = 0;
	        public void onScrollStateChanged(AbsListView view, int scrollState) {  
	        	if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {  
	        		// getCount includes the footer, so this holds when the footer row is on
	        		// screen.
	        		if (view.getLastVisiblePosition() == (view.getCount() - 1)) {  
	        			View v = (View) view.getChildAt(view.getChildCount() - 1);  
	        			int[] location = new int[2];  
	        			v.getLocationOnScreen(location);  
	        			int y = location[1];  
	        			if (view.getLastVisiblePosition() != getLastVisiblePosition && lastVisiblePositionY != y) {
	        				getLastVisiblePosition = view.getLastVisiblePosition();  
	        				lastVisiblePositionY = y;  
	        				// Before any fetch thread exists (e.g. when the cache was not empty),
	        				// a scroll to the bottom always loads; afterwards only while listMore
	        				// is true and the previous thread has finished.
	        				if (reNewThread != null) {
	        					if (listMore) {
	        						if (reNewThread.getState() == Thread.State.TERMINATED) {
	        							// The message is handled after reNewList has set listNow,
	        							// so the redraw shows the loading text in the footer.
	        							reNewHandler.sendEmptyMessage(0);
	        							reNewList();
	        						}
	        					}
	        				} else {
	        					reNewHandler.sendEmptyMessage(0);
	        					reNewList();
	        				}
	        				return; 
	        			}   
	        		}   
	        		// Reset when the bottom is not reached, so scrolling back down can load again.
	        		getLastVisiblePosition = 0;  
	        		lastVisiblePositionY = 0;  
	        	}  
	        }  
	        public void onScroll(AbsListView view, int firstVisibleItem,  
	                int visibleItemCount, int totalItemCount) {  
	        } 
		});
		
		
		warmRefreshBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Restarts from page 1; if a fetch is still pending, listNow is true and reNewList
				// returns without starting another.
				warmList.clear();
				warmListAdapter.notifyDataSetChanged();
				pageNo = 1;
				listMore = true;
				reNewList();
			}
		});

		warmBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WarmActivity.this.finish();
			}
		});
		 
	}
	
	/**
	 * Loads the cached list; if the cache is empty it starts a page-1 fetch.
	 */
	private List<WarmListModel> getDataFromSQLite() {
		try {
			// Cached rows are looked up by userStr.
			warmList = warmListSQLiteDAL.selWarm(this,userStr);
			if (warmList.size() == 0) {
				// the fetch thread reads pageNo later, so it stays 1 here; the handler moves it on
				reNewList();
			} else {
				// Cached rows stand in for page 1, so the first fetch asks for page 2.
				pageNo++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return warmList;
		
	}
	
	private void reNewList() {
		try {
			// listNow is cleared in reNewListHandler once the fetch has been handled, so only one
			// fetch runs at a time.
			if(listNow == false) {
				listNow = true;
				// The thread reads ID, pageNo and pageCount when it runs, not when it is created.
				reNewThread = new Thread() {
					public void run() {
						//输入参数:ID,PageIndex,Count,type,timeZone
						getWarmListDal.getWarmListData(WarmActivity.this,ID,pageNo, pageCount, typeId,timeZone);
						Log.e("参数", ID+"   "+pageNo+"   "+pageCount+"   "+typeId+"   "+timeZone);
						Message msg = reNewListHandler.obtainMessage();
						reNewListHandler.sendMessage(msg);
					}
				};
				reNewThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adapter over the activity's warmList field; the footer label is updated here too, since rows
	 * are rebound on each notifyDataSetChanged.
	 */
	private class WarmListAdapter extends BaseAdapter {
		private Context mContext;
		
		public WarmListAdapter(Context context) {
			mContext = context;
		}
		
		@Override
		public int getCount() {
			return warmList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the model; the click listener reads warmList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewWarm pv;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.warmlist_item,parent,false);
				pv = new ViewWarm();
				pv._deviceName = (TextView)convertView.findViewById(R.id.warmList_deviceName);
				pv._deviceModel = (TextView)convertView.findViewById(R.id.warmList_deviceModel);
				pv._notificationType = (TextView)convertView.findViewById(R.id.warmList_notificationType);
				pv._geoName = (TextView)convertView.findViewById(R.id.warmList_geoName);
				pv._deviceDate = (TextView)convertView.findViewById(R.id.warmList_deviceDate);
				pv._createDate = (TextView)convertView.findViewById(R.id.warmList_createDate);
				
				convertView.setTag(pv);
			}else{
				pv = (ViewWarm)convertView.getTag();
			}
			res = getResources();
			//设备名称
			pv._deviceName.setText(res.getText(R.string.warmlist_deviceName)+warmList.get(position).name);
			//设备型号
			pv._deviceModel.setText(res.getText(R.string.warmlist_deviceModel)+warmList.get(position).model);
			//报警类型
			notificationType = warmList.get(position).notificationType;
			// Codes 1 to 15 use the text from CaseData; for any other code the row shows the
			// record's geoName in the type field instead.
			notificationTypeStr = caseData.returnStr(WarmActivity.this, "notificationType", warmList.get(position).notificationType);
			if(notificationType >= 1 && notificationType <= 15){
			}else{
				notificationTypeStr = warmList.get(position).geoName;
				Log.i("notificationType + notificationTypeStr", notificationType + "<================>"
						+ warmList.get(position).geoName);
			}
			pv._notificationType.setText(res.getText(R.string.warmlist_notificationType)+notificationTypeStr);
			//围栏名称
			if(notificationType == 1 || notificationType == 2){
				pv._geoName.setVisibility(View.VISIBLE);
				pv._geoName.setText(res.getText(R.string.warmlist_geoName)+warmList.get(position).geoName);
			}else{
				pv._geoName.setVisibility(View.GONE);
			}
			//设备时间
			pv._deviceDate.setText(res.getText(R.string.warmlist_deviceDate)+warmList.get(position).deviceDate);
			//生成时间
			pv._createDate.setText(res.getText(R.string.warmlist_createDate)+warmList.get(position).createDate);
			// Footer text: no more data once listMore is false, else loading while a fetch is
			// pending, else more.
			if(listMore) {
				if(listNow == false) {
					_textView.setText(R.string.list_more);
				} else {
					_textView.setText(R.string.list_loading);
				}
			} else {
				_textView.setText(R.string.list_nomoredata);
			}
			return convertView;
		}
	}
	
	static class ViewWarm {
		TextView _deviceName,_deviceModel,_notificationType,_geoName,_deviceDate,_createDate;
	}
	
	/**
	 * Only redraws the list; used to switch the footer to its loading text before a fetch.
	 */
	final Handler reNewHandler = new Handler() {
		public void handleMessage(Message msg) {
			warmListAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Runs on the UI thread after each fetch; state 0 means the fetch succeeded.
	 */
	final Handler reNewListHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				state = getWarmListDal.returnState();
				if(state == 0) {
					ArrayList<WarmListModel> warmlist = getWarmListDal.returnWarmList();
					Log.i("warmlist.size()", warmlist.size()+"");
					int total = warmlist.size();
					
					if(total > 0) {
						// A short page is the last one, e.g. pageCount 10 and 7 rows sets listMore
						// false, but the 7 rows are still added.
						if(total < pageCount) {
							listMore = false;
						}
						// Page 1 clears this key's cache before AsyncSQL writes the new rows;
						// reaching page 2 means page 1 came from the cache, so AsyncGetData
						// fetches it again to replace the cached copy.
						if (pageNo == 1) {
							warmListSQLiteDAL.delWarmList(WarmActivity.this,userStr);
						} else if(pageNo == 2) {
							AsyncGetData _asyncGetData = new AsyncGetData();
							_asyncGetData.execute(0);
						}
						for(int i = 0;i < total;i++) {
							// Each row is copied into a new model before being added and cached.
							WarmListModel warmlistmodel = new WarmListModel();
							warmlistmodel.id = warmlist.get(i).id;
							warmlistmodel.name = warmlist.get(i).name;		
							warmlistmodel.model = warmlist.get(i).model;	
							warmlistmodel.notificationType = warmlist.get(i).notificationType;		
							warmlistmodel.geoName = warmlist.get(i).geoName;	
							warmlistmodel.deviceDate = warmlist.get(i).deviceDate;
							warmlistmodel.createDate = warmlist.get(i).createDate;
							
							warmList.add(warmlistmodel);
							// Only page-1 rows are written to the cache, one AsyncSQL task per
							// row.
							if (pageNo == 1) {
								AsyncSQL _asyncSQL = new AsyncSQL();
								_asyncSQL.execute(warmlistmodel);
							}
							
						}
						// pageNo moves on only when rows arrived; an empty page sets listMore
						// false and leaves pageNo as it was.
						pageNo++;
						warmListAdapter.notifyDataSetChanged();
					} else {
						listMore = false;
					}
					// Clearing listNow lets the next fetch start, and the redraw updates the
					// footer text.
					listNow = false;
					warmListAdapter.notifyDataSetChanged();
				} else {
					// a failed fetch shows a toast and lets the next one start
					listNow = false;
					// The nonzero state code is turned into the toast text by CaseData.
					toastStr = caseData.returnStr(WarmActivity.this, "state", state);
					Toast.makeText(WarmActivity.this, toastStr, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				listNow = false;
			}
		}
	};
	
	/**
	 * Writes a single row to the cache under userStr off the UI thread; the result is always null.
	 */
	class AsyncSQL extends AsyncTask<WarmListModel, Integer, Integer> {
		protected Integer doInBackground(WarmListModel... params) {
			try {
				warmListSQLiteDAL.addWarmList(WarmActivity.this,params[0], userStr);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	/**
	 * Re-fetches page 1 off the UI thread and replaces the cached rows; the shown list keeps its
	 * pages.
	 */
	class AsyncGetData extends AsyncTask<Integer, Integer, Integer> {
		// its own DAL and state, so a page fetched meanwhile is not mixed with this one
		private GetWarmListDAL getWarmListDal = new GetWarmListDAL();
		private int state;
		protected Integer doInBackground(Integer... params) {
			try {
				// Always asks for page 1, whatever pageNo the activity has reached.
				getWarmListDal.getWarmListData(WarmActivity.this,ID,1, pageCount, typeId,timeZone);
				state = getWarmListDal.returnState();
				if(state == 0) {
					ArrayList<WarmListModel> warmlist = getWarmListDal.returnWarmList();
					Log.i("warmlist.size()", warmlist.size()+"");
					int total = warmlist.size();
					
					if(total > 0) {
						// The cache is cleared only when new rows arrived, so a failed or empty
						// fetch leaves the old rows in place.
						warmListSQLiteDAL.delWarmList(WarmActivity.this,userStr);
						for(int i = 0;i < total;i++) {
							WarmListModel warmlistmodel = new WarmListModel();
							warmlistmodel.id = warmlist.get(i).id;
							warmlistmodel.name = warmlist.get(i).name;		
							warmlistmodel.model = warmlist.get(i).model;	
							warmlistmodel.notificationType = warmlist.get(i).notificationType;		
							warmlistmodel.geoName = warmlist.get(i).geoName;	
							warmlistmodel.deviceDate = warmlist.get(i).deviceDate;
							warmlistmodel.createDate = warmlist.get(i).createDate;
							
							warmListSQLiteDAL.addWarmList(WarmActivity.this,warmlistmodel,userStr);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Integer result) {
			try {
				warmListAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

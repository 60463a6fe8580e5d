/*
 * Shows a tabbed fuel screen with three child activities, for average fuel, total fuel and monthly
 * statistics. Each tab indicator is inflated from the same small layout, and only its text
 * changes. The screen opens on the first tab, and the title bar's back button finishes the screen.
 */
package com.peltera.NewGps2013_Google_OBD.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.peltera.NewGps2013_Google_OBD.R;

public class OilTabhostActivity extends TabActivity {
	
	private Context context;	// Context
	private TabHost tabHost;	//TabHost
	private ImageView backBtn;	// back Button 
	private TextView titleText; // title text view
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Window features must be requested before setContentView, or the call throws.
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// remove title bar
	        setContentView(R.layout.oiltabhost);

	        tabHost = getTabHost();
	        context = this;

	        // This must run before the listener below, because it assigns backBtn.
	        init();

	        // tab item AvgFuelActivity
	        View v = View.inflate(context, R.layout.oiltabhost_tab, null);
	        TextView tv = (TextView) v.findViewById(R.id.tabDownTxt);
	        tv.setText(R.string.oil_avgFuel);
	        // Tab tags serve only as identifiers inside the TabHost; the Intent starts each child
	        // activity inside its tab's content area.
	        TabSpec avgFuelTab = tabHost.newTabSpec("Tracking").setIndicator(v).setContent(new Intent(this, AvgFuelActivity.class));
	        tabHost.addTab(avgFuelTab);
	        // tab item TotalFuelActivity
	        View v2 = View.inflate(context, R.layout.oiltabhost_tab, null);
	        TextView tv2 = (TextView) v2.findViewById(R.id.tabDownTxt);
	        tv2.setText(R.string.oil_totalFuel);
	        TabSpec totalFuelTab = tabHost.newTabSpec("Devicehistory").setIndicator(v2).setContent(new Intent(this, TotalFuelActivity.class));
	        tabHost.addTab(totalFuelTab);
	        // tab item MonthStatisActivity
	        View v3 = View.inflate(context, R.layout.oiltabhost_tab, null);
	        TextView tv3 = (TextView) v3.findViewById(R.id.tabDownTxt);
	        tv3.setText(R.string.oil_monthFuel);
	        TabSpec monthStatisTab = tabHost.newTabSpec("Diagnostic").setIndicator(v3).setContent(new Intent(this, MonthStatisActivity.class));
	        tabHost.addTab(monthStatisTab);

	        // Index 0 is the first tab added, the average fuel one.
	        tabHost.setCurrentTab(0);
	        
	        backBtn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					finish();
				}
	        	
	        });    
	    }

	    private void init() {
	    	titleText=(TextView) findViewById(R.id.main_title_textview_center); 
	    	titleText.setText(R.string.app_oil);
	    	titleText.setVisibility(View.VISIBLE);
	    	
	    	backBtn=(ImageView) findViewById(R.id.main_title_button_left);
	    	backBtn.setImageResource(R.drawable.back_btn);
	    	backBtn.setVisibility(View.VISIBLE);
	    }

}

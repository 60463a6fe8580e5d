/*
 * Holds static helpers for network checks and digit-only input checks. isConnecting asks the
 * connectivity and telephony services for the current network state and, when there is no active
 * network, shows a dialog that offers to open the wireless settings. isNumeric accepts only
 * non-empty strings made of ASCII digits.
 */
package com.peltera.NewGps2013_Google_OBD.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.peltera.NewGps2013_Google_OBD.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Check 
{
    /**
     * Returns true only when the active network is connected Wi-Fi or connected mobile data that
     * is not roaming; every other case returns false.
     */
    public static boolean isConnecting(final Context context) 
    {
       final  ConnectivityManager  mConnectivity =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
       final TelephonyManager mTelephony =(TelephonyManager)context .getSystemService(Context.TELEPHONY_SERVICE);
       final NetworkInfo info = mConnectivity.getActiveNetworkInfo();
       // With no active network, the dialog is shown, and control then falls through to the final
       // return, so the caller still receives false.
       if ( info == null ) 
       {
    	   final AlertDialog.Builder builder =new AlertDialog.Builder(context)
			 .setIcon(R.drawable.notice)
			 .setTitle(R.string.warming_network_Connection_Err)
			 .setMessage(R.string.warming_please_Open_Network);
			 builder.setPositiveButton(R.string.warming_setting_Network,new DialogInterface.OnClickListener(){
			 		public void onClick(DialogInterface dialog, int whichButton)
			 			{
			 				Intent intent =new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			 				// The settings screen is started from the given context, which must be
			 				// able to start an activity.
			 				context.startActivity(intent);
			 			}
			 		})
			 		.setNeutralButton(R.string.app_cancel,new DialogInterface.OnClickListener()
			 		{
			 		public void onClick(DialogInterface dialog, int whichButton)
			 			{
			 				dialog.cancel();
			 			}
			 		});
			 		builder.create();
			 		builder.show();
       }
       else
       {
        	 final int netType = info.getType();

             if ( netType == ConnectivityManager.TYPE_WIFI ) 
             {
                 return info.isConnected();
             }
             else if ( netType == ConnectivityManager.TYPE_MOBILE &&!mTelephony.isNetworkRoaming() ) 
             {
                 return info.isConnected();
             }
             else 
             {
                 // Any other network type, such as ethernet or bluetooth, also yields false.
                 return false;
             }
             
             
       }
       return false;
}
    /**
     * Calls length() first, so str must not be null; an empty string returns false without running
     * the pattern.
     */
    public static boolean isNumeric(String str) 
    { 
        boolean result = false;
        if(str.length() > 0)
        {
            // The pattern allows only 0-9, so "0123" gives true, while "-1", "1.5" and " 12" give
            // false.
            Pattern pattern = Pattern.compile("^[0-9]*$");
            Matcher match = pattern.matcher(str);
            result = match.matches();    //结果为true if match
        }
        return result;
    }
    
}

package com.obtabex.etchetag.ServicesAndReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

/*
 * Wifi Broadcast Receiver. Listening to the strength of wifi signal
 */
public class WifiReceiver extends BroadcastReceiver {
	
	/********* Champs *********/
	// Listener to be invoked from service
	private WifiListener mWifiListener = null;
	private final int mPreviousLevel = -1;
	
	/********* Accessors *********/
	// Set Listener
	public void setWifiListener(WifiListener vWifiListener) {
		this.mWifiListener = vWifiListener;
	}
	
	/* Interface for event callbacks
	  /!\ Do not use '+' symbol for nested class is not possible for ActivityTesting
	    using an Activity as Listener !!
	 */
	public interface WifiListener {
		void onWifiStrengthsChanged(int wStrengthLevel);
        void onWifiServiceStateChanged(boolean hasWifi);
	}

	/**
	 * The listener must not be null, because onReceive calls it unchecked.
	 */
	public WifiReceiver(WifiListener wifistate) {
		this.mWifiListener = wifistate;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        ConnectivityManager lConManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = lConManager.getActiveNetworkInfo();

		// Only the active network counts: no network at all, or a non-wifi one, is reported as no
		// wifi.
		if (netInfo == null || netInfo.getType() != ConnectivityManager.TYPE_WIFI) {
			mWifiListener.onWifiServiceStateChanged(false);
            Log.v("WifiReceiver","Don't have Wifi Connection");
		} else {
			Log.v("WifiReceiver","Have Wifi Connection");
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int level;
            int numberOfLevels = 4;
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // RSSI is mapped to 4 levels, 0 to 3; for example -50 dBm gives 3 and -100 dBm gives
            // 0.
            level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), numberOfLevels);
			// Level 0 is reported as lost wifi rather than as a strength, so listeners only ever
			// receive strengths 1 to 3.
			if (level == 0) {
				mWifiListener.onWifiServiceStateChanged(false);
			} else {
                mWifiListener.onWifiStrengthsChanged(level);
			}
            Log.v("WifiReceiver"," Wifi level " +level);
        }
    }
}

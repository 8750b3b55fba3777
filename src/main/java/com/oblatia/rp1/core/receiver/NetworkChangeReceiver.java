/*
 * Keeps the PhoneState flags WifiEnabled and NetConnectivity in step with Wi-Fi state and
 * connectivity broadcasts through one shared receiver registered at runtime.
 */
package com.oblatia.rp1.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.oblatia.rp1.core.ctx.PhoneState;
import com.oblatia.rp1.core.ctx.PhoneStateFlag;
import com.oblatia.rp1.core.util.AppLog;

public class NetworkChangeReceiver extends BroadcastReceiver {

	/**
	 * One shared instance, created lazily on the first register call.
	 */
	private static NetworkChangeReceiver instance;

	public static void register(Context context) {
		if (instance == null) {
			instance = new NetworkChangeReceiver();
		}
		
		// Two filters, one per action, both route to the same onReceive.
		context.registerReceiver(instance, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
		context.registerReceiver(instance, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
			// Only WIFI_STATE_ENABLED counts as enabled; enabling, disabling and unknown states,
			// and a missing extra, all set the flag to false.
			boolean enabled = wifiState == WifiManager.WIFI_STATE_ENABLED;
			PhoneState.setState(PhoneStateFlag.WifiEnabled, enabled);
			AppLog.info("NetworkChangeReceiver", "wifi state changed to " + wifiState + ", enabled: " + enabled);
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			// A missing EXTRA_NO_CONNECTIVITY defaults to false, so the flag is then set to
			// connected.
			boolean connected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			PhoneState.setState(PhoneStateFlag.NetConnectivity, connected);
			AppLog.info("NetworkChangeReceiver", "network connectivity: " + connected);
		}
	}

}

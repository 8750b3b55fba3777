/*
 * Runs at device boot: reads the auto_start flag from the oyf_prefs shared preferences and, when
 * it is off, asks ReportingService to send and then ends the process; otherwise it hands control
 * to ProfileManager to resume a profile.
 */
package com.oblatia.rp1.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.oblatia.rp1.core.profile.ProfileManager;
import com.oblatia.rp1.core.sendToServer.ReportingService;
import com.oblatia.rp1.core.util.AppLog;

/**
 * Receives the boot event
 */
public class BootCompleteReceiver extends BroadcastReceiver {

    private static String TAG = "BootCompleteReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.info(TAG, "Boot event received");

        // if autostart is not wanted, exit the app
        SharedPreferences prefs = context.getSharedPreferences("oyf_prefs", Context.MODE_PRIVATE);
        // A missing key counts as true, so autostart stays on until the flag has been written as
        // false.
        boolean autostartWanted = prefs.getBoolean("auto_start", true);
        if (!autostartWanted) {
            AppLog.debug(TAG, "shutDownAllServicesAndExitApp");

            ReportingService.requestSend(context);
            System.exit(0);
            return;
        }

		AppLog.info(TAG, "Verifying if profile should be resumed");
		ProfileManager.getInstance().resumeProfile();
	}

}

/*
 * Tracks whether the device is daydreaming. register creates one shared receiver on first use and
 * subscribes it to the dream start and stop broadcasts. onReceive then records DreamOn or DreamOff
 * in PhoneState. Nothing is recorded until register has been called.
 */
package com.oblatia.rp1.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.oblatia.rp1.core.ctx.PhoneState;
import com.oblatia.rp1.core.ctx.PhoneStateFlag;
import com.oblatia.rp1.core.util.AppLog;

public final class DaydreamReceiver extends BroadcastReceiver {

	// Singleton instance
	private static DaydreamReceiver instance;
	
	public static void register(Context context) {
		
		if (instance == null)
			instance = new DaydreamReceiver();		
		
		context.registerReceiver(instance, new IntentFilter("android.intent.action.DREAMING_STARTED"));
		context.registerReceiver(instance, new IntentFilter("android.intent.action.DREAMING_STOPPED"));
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		// Any action other than DREAMING_STARTED, including a null action, counts as stopped and
		// sets DreamOff.
		boolean started = "android.intent.action.DREAMING_STARTED".equals(action);
		AppLog.info("DaydreamReceiver", "Daydreaming: " + started);
		
		PhoneState.enable( started ?
				PhoneStateFlag.DreamOn :
				PhoneStateFlag.DreamOff );
	}

}

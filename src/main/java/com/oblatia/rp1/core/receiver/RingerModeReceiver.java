package com.oblatia.rp1.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.oblatia.rp1.core.ctx.PhoneState;
import com.oblatia.rp1.core.ctx.PhoneStateFlag;

/**
 * Listens to AudioManager.RINGER_MODE_CHANGED_ACTION broadcasts and stores the ringer mode in the application state
 */
public final class RingerModeReceiver extends BroadcastReceiver {
	
	// Singleton instance
	private static RingerModeReceiver instance;
	
	/**
	 * Registers this broadcast receiver. This will start listening to RINGER_MODE_CHANGED broadcasts.
	 */
	public static Intent register(Context context) {
		
		// One shared instance is reused across register calls.
		if (instance == null) {
			instance = new RingerModeReceiver();
		}
		
		// Start listening to ringer mode changes
		return context.registerReceiver(instance, new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION));
	}

	@Override
	public final void onReceive(Context context, Intent intent) {

		// A missing extra gives -1, and any unlisted mode leaves the phone state unchanged.
		int newMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1);		
		switch (newMode) {
		case AudioManager.RINGER_MODE_SILENT:
			PhoneState.enable(PhoneStateFlag.RingerMute);
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			PhoneState.enable(PhoneStateFlag.RingerRing);
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			PhoneState.enable(PhoneStateFlag.RingerVibrate);
			break;			
		}
		
	}


}

/*
 * Records charger plug and unplug broadcasts in PhoneState and in the UsbConnected preference
 * flag.
 */
package com.oblatia.rp1.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblatia.rp1.core.ctx.PhoneState;
import com.oblatia.rp1.core.ctx.PhoneStateFlag;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.BooleanSetting;

public class PowerConnectionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Any action other than ACTION_POWER_CONNECTED enables PowerDisconnected, while the
		// preference below changes only for the two power actions.
		AppPreferences prefs = new AppPreferences();

		// save plugged state
		PhoneState.enable(action.equals(Intent.ACTION_POWER_CONNECTED) ? PhoneStateFlag.PowerConnected : PhoneStateFlag.PowerDisconnected);
		if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
			// Set on any power connection broadcast, since the code does not tell charger types
			// apart.
			prefs.setFlag(BooleanSetting.UsbConnected, true);
		} else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
			prefs.setFlag(BooleanSetting.UsbConnected, false);
		}
	}
}

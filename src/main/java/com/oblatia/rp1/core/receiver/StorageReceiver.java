/*
 * Records the device storage state. register creates one shared receiver on first use and
 * subscribes it to the low-storage and storage-ok broadcasts. onReceive sets either StorageLow or
 * StorageOk in PhoneState.
 */
package com.oblatia.rp1.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.oblatia.rp1.core.ctx.PhoneState;
import com.oblatia.rp1.core.ctx.PhoneStateFlag;

public final class StorageReceiver extends BroadcastReceiver {

	// Singleton instance
	private static StorageReceiver instance;
	
	public static void register(Context context) {
			
		if (instance == null) 
			instance = new StorageReceiver();
			
		context.registerReceiver(instance, new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW));
		context.registerReceiver(instance, new IntentFilter(Intent.ACTION_DEVICE_STORAGE_OK));
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		// Any action other than ACTION_DEVICE_STORAGE_LOW, including null, is treated as storage
		// OK.
		boolean storageLow = Intent.ACTION_DEVICE_STORAGE_LOW.equals(action);

		PhoneState.enable( storageLow ?
				PhoneStateFlag.StorageLow : PhoneStateFlag.StorageOk );
	}

}

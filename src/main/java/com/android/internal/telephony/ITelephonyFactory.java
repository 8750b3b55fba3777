package com.android.internal.telephony;

import android.content.Context;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

/**
 * Hands out the phone's telephony services.
 */
public final class ITelephonyFactory {

	public static TelephonyManager getManager(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * The service that ends a ringing call.
	 */
	public static TelecomManager getService(Context context) {
		return (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
	}
}

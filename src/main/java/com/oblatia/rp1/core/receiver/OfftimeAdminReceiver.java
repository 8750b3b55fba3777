/*
 * Device-administrator receiver. Its static helpers check whether the app is an active admin and
 * launch the system screen that asks the user to grant it. Its callbacks show toasts and record
 * the outcome in PhoneState flags.
 */
package com.oblatia.rp1.core.receiver;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.ctx.PhoneState;
import com.oblatia.rp1.core.ctx.PhoneStateFlag;
import com.oblatia.rp1.core.util.AppLog;

public class OfftimeAdminReceiver extends DeviceAdminReceiver {

	/**
	 * Checks against this receiver's component, the same one triggerRequest asks to activate.
	 */
	public static boolean isDeviceAdmin(Context context) {
		AppLog.debug("OfftimeAdminReceiver", "isDeviceAdmin");

		DevicePolicyManager mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		ComponentName mAdminReceiver = new ComponentName(context, OfftimeAdminReceiver.class);

		// A missing DevicePolicyManager counts as not admin rather than throwing.
		return mDPM != null && mDPM.isAdminActive(mAdminReceiver);
	}

	public static void triggerRequest(Activity context) {
		AppLog.debug("OfftimeAdminReceiver", "triggerRequest");

		Intent addAdminIntent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);

		ComponentName mAdminReceiver = new ComponentName(context, OfftimeAdminReceiver.class);

		addAdminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mAdminReceiver);
		// The system shows this explanation string on the request screen.
		addAdminIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
				context.getString(R.string.device_admin_description));

		// The calling activity gets the outcome in onActivityResult under request code 19191 (the
		// support library's activities take 16-bit request codes only).
		context.startActivityForResult(addAdminIntent, 19191);
	}

	@Override
	public void onEnabled(Context context, Intent intent) {
		AppLog.debug("OfftimeAdminReceiver", "onEnabled");

		Toast.makeText(context, context.getString(R.string.device_admin_on_enable), Toast.LENGTH_SHORT).show();

		// Enabling and disabling set separate flags, DeviceAdmin and DeviceNotAdmin, through
		// PhoneState.enable rather than turning one flag off.
		PhoneState.enable(PhoneStateFlag.DeviceAdmin);
	}

	@Override
	public CharSequence onDisableRequested(Context context, Intent intent) {
		AppLog.debug("OfftimeAdminReceiver", "onDisableRequested");

		// The returned text is the warning the system shows before the user confirms disabling.
		return context.getString(R.string.device_admin_on_disable_warning);
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		AppLog.debug("OfftimeAdminReceiver", "onDisabled");

		Toast.makeText(context, context.getString(R.string.device_admin_on_disable), Toast.LENGTH_SHORT).show();
		PhoneState.enable(PhoneStateFlag.DeviceNotAdmin);
	}
}

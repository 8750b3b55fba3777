/*
 * Checks the device-admin switch of GlobalSettingsActivity from click to result. The click must
 * request ACTION_ADD_DEVICE_ADMIN for OfftimeAdminReceiver. The shadow DevicePolicyManager then
 * marks that receiver active, and an enable broadcast must show a toast. An OK result must then
 * leave the switch checked. The steps follow the system's order: the receiver hears of the grant
 * first, and the request is answered second.
 */
package com.oblatia.rp1.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.receiver.OfftimeAdminReceiver;
import com.oblatia.rp1.view.globalsettings.GlobalSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdminTest {

	@Test
	public void requestsDeviceAdminAndReportsIt() {
		GlobalSettingsActivity activity = Robolectric.buildActivity(GlobalSettingsActivity.class).setup().get();
		CheckBox adminSwitch = (CheckBox) activity.findViewById(R.id.globalSettingsDeviceAdminSwitch);
		assertFalse(adminSwitch.isChecked());

		adminSwitch.performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
		// 19191 is the request code the screen is expected to pass.
		assertEquals(19191, request.requestCode);
		ComponentName admin = request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
		assertEquals(OfftimeAdminReceiver.class.getName(), admin.getClassName());

		// the user grants the rights; the system tells the receiver, then answers the request
		DevicePolicyManager dpm = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// setActiveAdmin makes the shadow report the receiver as active, which isDeviceAdmin is
		// expected to read at the end.
		shadowOf(dpm).setActiveAdmin(admin);
		// The broadcast is sent explicitly to the admin component; idling the main looper delivers
		// it, so the toast exists before it is checked.
		activity.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.device_admin_on_enable), ShadowToast.getTextOfLatestToast());
		// receiveResult looks up the request code recorded for request.intent and delivers
		// RESULT_OK, with no data, to the activity's result handler.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertTrue(adminSwitch.isChecked());
		assertTrue(OfftimeAdminReceiver.isDeviceAdmin(activity));
	}
}

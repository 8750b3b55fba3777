/*
 * Sends system broadcasts to the app in Robolectric and checks what its receivers record. The
 * recorded state covers PhoneState flags, AppPreferences, a habit-log table and the installed app
 * list. send idles the main looper after each broadcast, so the receivers have run before any
 * check. listed rebuilds InstalledAppList on every call, so it sees the latest package broadcast.
 */
package com.oblatia.rp1.research;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.oblatia.rp1.AppProcess;
import com.oblatia.rp1.core.apps.AppInfo;
import com.oblatia.rp1.core.apps.InstalledAppList;
import com.oblatia.rp1.core.ctx.PhoneState;
import com.oblatia.rp1.core.ctx.PhoneStateFlag;
import com.oblatia.rp1.core.db.DatabaseHelper;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.BooleanSetting;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateReceiversTest {

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppProcess.awaitStartUp();
	}

	/**
	 * Every broadcast in these tests goes through here, so no assertion runs before the receivers
	 * have handled it.
	 */
	private void send(Intent broadcast) {
		app.sendBroadcast(broadcast);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean listed(String packageName) {
		for (Object app : new InstalledAppList().getApps()) {
			if (((AppInfo) app).packageName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void receiversKeepThePhoneState() {
		send(new Intent("android.intent.action.DREAMING_STARTED"));
		send(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION).putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_VIBRATE));
		send(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
		send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		send(new Intent(Intent.ACTION_POWER_CONNECTED));
		// Master sync is switched off directly, without a broadcast, and the MasterSyncOff flag is
		// still expected.
		ContentResolver.setMasterSyncAutomatically(false);
		for (PhoneStateFlag flag : new PhoneStateFlag[] { PhoneStateFlag.DreamOn, PhoneStateFlag.RingerVibrate, PhoneStateFlag.StorageLow,
				PhoneStateFlag.WifiDisabled, PhoneStateFlag.NoNetConnectivity, PhoneStateFlag.PowerConnected, PhoneStateFlag.MasterSyncOff }) {
			// The flag name is the failure message, so a failing run names the state that was not
			// recorded.
			assertTrue(flag.name(), PhoneState.isSet(flag));
		}
		// These broadcasts must also leave the UsbConnected preference set.
		assertTrue(new AppPreferences().getFlag(BooleanSetting.UsbConnected));
	}

	@Test
	public void screenOffEndsTheDeviceSessionInTheHabitLog() throws Exception {
		send(new Intent(Intent.ACTION_SCREEN_OFF));
		// The ScreenOff flag is expected as soon as the broadcast has been handled.
		assertTrue(PhoneState.isSet(PhoneStateFlag.ScreenOff));
		// The NDEVEND row is polled with AppProcess.eventually rather than checked once, because
		// it is expected to appear after the flag.
		assertTrue(AppProcess.eventually(new Callable<Boolean>() {
			public Boolean call() {
				return DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance().getReadableDatabase(), "NDEVEND") > 0;
			}
		}));
	}

	@Test
	public void packageChangesUpdateTheInstalledAppList() {
		PackageInfo notes = new PackageInfo();
		notes.packageName = "org.example.notes";
		// The package is installed in the shadow package manager first, so the added broadcast
		// refers to a real package.
		shadowOf(app.getPackageManager()).installPackage(notes);
		send(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", "org.example.notes", null)));
		// it has no launcher entry, so only the broadcast brings it into the list
		assertTrue(listed("org.example.notes"));
		send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.fromParts("package", "org.example.notes", null)));
		// The removed broadcast must take it out of the list again.
		assertFalse(listed("org.example.notes"));
	}
}

package com.oblatia.rp1.scheduling;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.oblatia.rp1.AppProcess;
import com.oblatia.rp1.core.profile.Profile;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Each test starts as a new process would, behind the study-code gate: a valid first code was
 * entered and, as ResearchMain.activateOfftime does, a profile was created, activated and selected.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SchedulingTestBase {

	protected Application app;
	protected Profile profile;

	@Before
	public void passGate() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AppProcess.awaitStartUp();
		AppProcess.enterCode();
		profile = AppProcess.activateOfftime();
	}

	/** The alarms set for the given receiver. */
	protected List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(Class<?> receiver) {
		List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<ShadowAlarmManager.ScheduledAlarm>();
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (i.getComponent() != null && i.getComponent().getClassName().equals(receiver.getName())) found.add(a);
		}
		return found;
	}

	protected ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Fires the alarm as the system would: its PendingIntent is sent, and the main looper runs. */
	protected void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Drives a running profile through calls, SMS, sent messages and notifications under Robolectric.
 * setUp resets the app process, enters the code and activates a profile, and each test adjusts
 * that profile before startProfile runs it. The app stores events on another thread, so checks
 * poll the EventStore through await, which idles the main looper between tries. Auto-replies are
 * read back from the shadow SmsManager's last multipart send, which setUp clears.
 */
package com.oblatia.rp1.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.android.internal.telephony.ISms;
import com.oblatia.rp1.AppProcess;
import com.oblatia.rp1.R;
import com.oblatia.rp1.core.db.DatabaseHelper;
import com.oblatia.rp1.core.event.Event;
import com.oblatia.rp1.core.event.EventStore;
import com.oblatia.rp1.core.goals.Goal;
import com.oblatia.rp1.core.goals.GoalType;
import com.oblatia.rp1.core.notification.AppNotifier;
import com.oblatia.rp1.core.notification.NotificationProcessingService;
import com.oblatia.rp1.core.notification.TopNotificationService;
import com.oblatia.rp1.core.profile.BlockingMode;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileManager;
import com.oblatia.rp1.core.receiver.SmsOutgoingObserver;
import com.oblatia.rp1.core.util.GlobalSettings;
import com.oblatia.rp1.profiles.ContactListTest;
import com.oblatia.rp1.view.event.EventListActivity;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.util.ReflectionHelpers;

/**
 * Calls, SMS and notifications while a profile runs, and the event list that logs them.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileEventsTest {

	/**
	 * Every ring uses this number, so call tests expect it as the reply destination and as the
	 * number dialled back from the event list.
	 */
	static final String CALLER = "+491701234567";
	// SMS-DELIVER from +491701234567 saying "Call me"
	static final String PDU = "00040C9194711032547600004210112143000007C3309B0D6A9701";
	// the two parts of a long SMS-DELIVER from the same sender: "Call me " and "when you can"
	static final String PART1 = "00440C919471103254760000421011214300000F0500032A02018661361BD42E8300";
	static final String PART2 = "00440C91947110325476000042101121430000130500032A0202EEE8B21B947FD741E3B01B";

	private Application app;
	/**
	 * Set in setUp by activateOfftime; tests change its blocking mode, notify flag, allowed
	 * numbers or block flags before startProfile, so the run picks up those settings.
	 */
	private Profile profile;

	@Before
	public void setUp() throws Exception {
		// start-up is awaited before end(), so the reset does not overlap start-up work still in
		// progress.
		AppProcess.awaitStartUp();
		AppProcess.end();
		app = RuntimeEnvironment.getApplication();
		// Cleared so lastAutoreply reports only messages sent during this test.
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		// a phone with an SMS service
		ReflectionHelpers.setStaticField(TelephonyManager.class, "sServiceHandleCacheEnabled", true);
		// With the service cache on, TelephonyManager hands out this proxy, whose methods do
		// nothing and return defaults, so sending an auto-reply finds an SMS service instead of
		// failing.
		ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", ReflectionHelpers.createNullProxy(ISms.class));
		AppProcess.enterCode();
		profile = AppProcess.activateOfftime();
	}

	/** Starts the selected profile for five hours, as the knob does. */
	private void startProfile() {
		long now = System.currentTimeMillis();
		// The run lasts 5 × 3600 × 1000 = 18,000,000 ms; startProfile returning false fails the
		// test at once instead of at a later wait.
		assertTrue(ProfileManager.getInstance().startProfile(profile, now, now + 5 * 3600 * 1000L, null));
		// Later broadcasts are sent only once the start has been logged.
		awaitEvents("StartProfileEvent");
	}

	/**
	 * Tries up to 250 times, 20 ms apart, idling the main looper each round so posted work runs;
	 * that is about 5 s at most. The final call decides, so a condition met on the last idle still
	 * passes. Checked exceptions from call or sleep become AssertionError, while a failing
	 * assertTrue passes through unchanged.
	 */
	private static void await(Callable<Boolean> done) {
		try {
			for (int i = 0; i < 250 && !done.call(); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(done.call());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the logging thread to store an event of this type, and returns the events. */
	private static List<Event> awaitEvents(final String type) {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !new EventStore().getEventsSince(0, 0, type).isEmpty();
			}
		});
		// Queried again after the wait, so the returned list holds every event of the type stored
		// so far, not only the first.
		return new EventStore().getEventsSince(0, 0, type);
	}

	private void ring(String state) {
		// Each state change carries CALLER as the incoming number; idling the main looper delivers
		// the broadcast before ring returns.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, CALLER));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String lastAutoreply() {
		// Null when nothing has been sent since the last clear; otherwise the destination of the
		// last multipart send.
		return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams() == null ? null
				: shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress();
	}

	@Test
	public void blockedCallIsLoggedAndAnsweredOnceBySms() {
		startProfile();
		ring(TelephonyManager.EXTRA_STATE_RINGING);
		ring(TelephonyManager.EXTRA_STATE_IDLE);

		assertEquals(1, awaitEvents("BlockedCallEvent").size());
		assertEquals(CALLER, lastAutoreply());
		// The reply text must begin with the first five characters of the profile description once
		// %endtime is removed, so the description needs at least five characters left.
		assertTrue(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts().get(0)
				.startsWith(profile.getDescription().replace("%endtime", "").substring(0, 5)));
		// The reply is logged before the clear below, so the second call is judged on its own.
		awaitEvents("SentSmsEvent");

		// the same caller again: blocked, but no second reply within 15 hours
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		ring(TelephonyManager.EXTRA_STATE_RINGING);
		ring(TelephonyManager.EXTRA_STATE_IDLE);
		// Waiting for the second block to be stored makes sure the call was handled before
		// checking that no reply went out.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return new EventStore().getEventsSince(0, 0, "BlockedCallEvent").size() == 2;
			}
		});
		assertNull(lastAutoreply());
	}

	@Test
	public void mobileStrangerGetsTheAutoreplyInContactsAndMobileMode() {
		// "Reply to contacts and mobile numbers": the caller is a mobile number, not a contact
		profile.setBlockingMode(BlockingMode.KNOWN_AND_MOBILE);
		startProfile();
		ring(TelephonyManager.EXTRA_STATE_RINGING);
		ring(TelephonyManager.EXTRA_STATE_IDLE);

		awaitEvents("BlockedCallEvent");
		assertEquals("a mobile caller gets the auto-reply", CALLER, lastAutoreply());
	}

	@Test
	public void hiddenCallerIsBlockedAndLoggedAsPrivate() {
		startProfile();
		for (String state : new String[] { TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE }) {
			// Unlike ring(), no incoming number is attached, so the call has no number to reply
			// to.
			app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
			shadowOf(Looper.getMainLooper()).idle();
		}
		awaitEvents("BlockedCallPrivateEvent");
	}

	@Test
	public void unknownCallerRingsWhenTheProfileAcceptsThem() {
		profile.setNotify(true);
		startProfile();
		assertCallRings();
	}

	/** A call that the profile lets through vibrates and is logged, with no block and no reply. */
	private void assertCallRings() {
		ring(TelephonyManager.EXTRA_STATE_RINGING);
		// The vibration pattern is checked while the phone is still ringing, before the idle
		// state.
		assertNotNull(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		ring(TelephonyManager.EXTRA_STATE_IDLE);

		awaitEvents("EmulatedCallEvent");
		assertTrue(new EventStore().getEventsSince(0, 0, "BlockedCallEvent").isEmpty());
		assertNull(lastAutoreply());
	}

	/** The phone's contacts, with Anna's number: the caller's. */
	public static class CallerContacts extends ContactListTest.PhoneContacts {
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only phone-number lookups get the one-row cursor; other URIs fall back to the parent
			// provider.
			if (!uri.equals(Phone.CONTENT_URI)) {
				return super.query(uri, projection, selection, args, order);
			}
			MatrixCursor c = new MatrixCursor(new String[] { Phone.NUMBER, Phone.DISPLAY_NAME, Phone.CONTACT_ID });
			c.addRow(new Object[] { CALLER, "Anna Berg", 1 });
			return c;
		}
	}

	@Test
	public void allowedContactRings() {
		Robolectric.setupContentProvider(CallerContacts.class, ContactsContract.AUTHORITY);
		// The allowed entry is not the caller's number, so letting the call through depends on the
		// contacts provider set up above.
		profile.addAllowedNumber("anna");
		startProfile();
		assertCallRings();
	}

	/** Contacts that the app may not read, as when the user denied it the permission. */
	public static class DeniedContacts extends ContactListTest.PhoneContacts {
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query fails, for any URI.
			throw new SecurityException("Permission Denial: reading contacts");
		}
	}

	@Test
	public void callIsBlockedAndAnsweredWithoutAccessToContacts() {
		// A failing contacts lookup must not stop either the block or the auto-reply.
		Robolectric.setupContentProvider(DeniedContacts.class, ContactsContract.AUTHORITY);
		startProfile();
		ring(TelephonyManager.EXTRA_STATE_RINGING);
		ring(TelephonyManager.EXTRA_STATE_IDLE);

		awaitEvents("BlockedCallEvent");
		assertEquals(CALLER, lastAutoreply());
	}

	private Intent smsReceived() {
		return smsReceived(PDU);
	}

	private Intent smsReceived(String... pdus) {
		// Builds the intent the way the platform does: a pdus array of byte arrays, one per part,
		// with format 3gpp, so several parts arrive as one long message.
		Object[] bytes = new Object[pdus.length];
		for (int i = 0; i < pdus.length; i++) {
			bytes[i] = com.android.internal.util.HexDump.hexStringToByteArray(pdus[i]);
		}
		return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", bytes).putExtra("format", "3gpp");
	}

	@Test
	public void blockedSmsIsKeptInTheInboxAndStopped() {
		startProfile();
		// A one-element array lets the anonymous receiver record that it ran.
		final boolean[] reachedOthers = { false };
		IntentFilter later = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		// At priority 0 this receiver comes after receivers with higher priority; reachedOthers
		// staying false shows the broadcast was aborted before reaching it.
		later.setPriority(0);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				reachedOthers[0] = true;
			}
		}, later);

		// Only an ordered broadcast can be aborted, so a plain sendBroadcast would reach the later
		// receiver whatever the app does.
		app.sendOrderedBroadcast(smsReceived(), null);
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(reachedOthers[0]);
		// get(0) requires the inbox row to be the first insert, ahead of any write for the
		// auto-reply.
		ShadowContentResolver.InsertStatement kept = shadowOf(app.getContentResolver()).getInsertStatements().get(0);
		assertEquals(Uri.parse("content://sms/inbox"), kept.getUri());
		assertEquals("Call me", kept.getContentValues().getAsString(Telephony.Sms.BODY));
		assertEquals(CALLER, kept.getContentValues().getAsString(Telephony.Sms.ADDRESS));
		awaitEvents("BlockedSmsEvent");
		// the profile ends in more than four hours, so the sender gets the auto-reply
		assertEquals(CALLER, lastAutoreply());
	}

	@Test
	public void blockedLongSmsIsKeptInTheInboxAsOneMessage() {
		startProfile();
		app.sendOrderedBroadcast(smsReceived(PART1, PART2), null);
		shadowOf(Looper.getMainLooper()).idle();

		// one inbox row with the whole text (the auto-reply goes to content://sms/sent)
		String inbox = "";
		// Only inbox rows are joined; if the parts were stored separately the string would read
		// [sender: Call me ][sender: when you can] and the check would fail.
		for (ShadowContentResolver.InsertStatement kept : shadowOf(app.getContentResolver()).getInsertStatements()) {
			if (kept.getUri().equals(Uri.parse("content://sms/inbox"))) {
				inbox += "[" + kept.getContentValues().getAsString(Telephony.Sms.ADDRESS) + ": "
						+ kept.getContentValues().getAsString(Telephony.Sms.BODY) + "]";
			}
		}
		assertEquals("[" + CALLER + ": Call me when you can]", inbox);
		assertEquals(1, awaitEvents("BlockedSmsEvent").size());
	}

	@Test
	public void allowedSmsShowsItsNotification() {
		profile.getBlockFlags().setBlockMessages(false);
		startProfile();
		app.sendOrderedBroadcast(smsReceived(), null);
		shadowOf(Looper.getMainLooper()).idle();

		// An allowed message must still be shown, as notification id 0 titled with the sender.
		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals(CALLER, shadowOf(shown).getContentTitle().toString());
		awaitEvents("EmulatedSmsEvent");
		assertNull(lastAutoreply());
	}

	@Test
	public void sentSmsIsLoggedByTheObserver() {
		// Turned on before the profile starts; the check below waits for a row in NCOMSTART.
		GlobalSettings.getInstance().setHabitLogging(true);
		startProfile();
		RoboCursor sent = new RoboCursor();
		sent.setColumnNames(Arrays.asList("_id", "protocol", "body", "address"));
		sent.setResults(new Object[][] { { 7L, null, "On my way", CALLER } });
		// The observer's query on smsUri gets this one-row cursor (id 7, no protocol, body and
		// address), and the change notification below triggers that query.
		shadowOf(app.getContentResolver()).setCursor(SmsOutgoingObserver.smsUri, sent);

		app.getContentResolver().notifyChange(Uri.parse("content://sms/sent"), null);
		shadowOf(Looper.getMainLooper()).idle();

		await(new Callable<Boolean>() {
			public Boolean call() {
				return DatabaseHelper.getInstance().getReadableDatabase()
						.rawQuery("SELECT * FROM NCOMSTART", null).getCount() > 0;
			}
		});
	}

	@Test
	public void otherAppsNotificationsAreHidden() {
		// The listener is created before any profile runs, so the first post shows that
		// notifications stay while none is active.
		TopNotificationService listener = Robolectric.buildService(TopNotificationService.class).create().get();
		ShadowNotificationListenerService shadow = shadowOf(listener);
		shadow.addActiveNotification("com.example.chat", 1, new Notification());
		StatusBarNotification posted = listener.getActiveNotifications()[0];

		listener.onNotificationPosted(posted);
		assertEquals(1, listener.getActiveNotifications().length);

		startProfile();
		listener.onNotificationPosted(posted);
		assertEquals(0, listener.getActiveNotifications().length);
	}

	private void runService(Intent intent) {
		// Creates the service and handles the intent synchronously on the test thread.
		Robolectric.buildIntentService(NotificationProcessingService.class, intent).create().handleIntent();
	}

	@Test
	public void goalNotificationActions() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A failed daily goal posts notification id 70, which the actions below remove and bring
		// back.
		AppNotifier.getInstance(app).onGoalStatusChanged(GoalType.Daily, com.oblatia.rp1.core.goals.GoalStatus.Failed, 90);
		Uri goal = Uri.fromParts("goal", GoalType.Daily.key, null);

		// remind later: the notification goes, and comes back when the alarm fires
		runService(new Intent(app, NotificationProcessingService.class).setAction("goal.remind_later").setData(goal));
		assertNull(shadowOf(nm).getNotification(70));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The intent saved in the alarm's PendingIntent is run directly instead of waiting for the
		// alarm time.
		runService(shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
		assertNotNull(shadowOf(nm).getNotification(70));

		runService(new Intent(app, NotificationProcessingService.class).setAction("goal.ignore").setData(goal));
		assertNull(shadowOf(nm).getNotification(70));
		assertTrue(Goal.isIgnored(GoalType.Daily));
	}

	@Test
	public void eventListShowsTheLastRunAndCallsBack() {
		startProfile();
		ring(TelephonyManager.EXTRA_STATE_RINGING);
		ring(TelephonyManager.EXTRA_STATE_IDLE);
		awaitEvents("SentSmsEvent");
		// Ends the run so the event list has a finished run to show.
		ProfileManager.getInstance().stopProfile(true);
		awaitEvents("StopProfileEvent");

		final EventListActivity list = Robolectric.buildActivity(EventListActivity.class).setup().get();
		final ListView rows = (ListView) list.findViewById(R.id.eventListView);
		// The adapter is set asynchronously after the activity opens, so the rows are read only
		// once it exists.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return rows.getAdapter() != null;
			}
		});
		// date header, the run, then its events from new to old
		String shown = "";
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			shown += rows.getAdapter().getItem(i).getClass().getSimpleName() + " ";
		}
		assertEquals("DateHeaderItem ProfileEventItem BlockedCallItem ContactSmsItem ", shown);

		// the blocked call's row opens its dialog, whose call button dials the caller
		android.view.View row = rows.getAdapter().getView(2, null, rows);
		row.findViewById(R.id.event_list_item_callsms).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.eventListItemCallBtn).performClick();
		Intent dial = shadowOf(list).getNextStartedActivity();
		// The dial intent may be recorded on the activity or on the application, depending on
		// which context started it, so both are checked.
		if (dial != null && !Intent.ACTION_DIAL.equals(dial.getAction())) {
			dial = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel", dial.getData().getScheme());
		assertEquals(CALLER, dial.getData().getSchemeSpecificPart());
	}
}

package com.oblatia.rp1.core.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.contacts.Contact;
import com.oblatia.rp1.core.event.EventLogger;
import com.oblatia.rp1.core.events.types.BlockedSmsEvent;
import com.oblatia.rp1.core.events.types.EmulatedSmsEvent;
import com.oblatia.rp1.core.habitlog.HabitLogger;
import com.oblatia.rp1.core.notification.AppNotifier;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.profile.RingerMode;
import com.oblatia.rp1.core.ringer.RingerController;
import com.oblatia.rp1.core.ringer.RingerPrefs;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.vibration.VibrationController;

import java.util.ArrayList;
import java.util.List;

public class SmsReceiver extends BroadcastReceiver {

	/**
	 * The inbox content URI, used when we need to manually write SMSes to the inbox
	 * when blocking incoming messages.
	 */
	private static final Uri INBOX_URI = Uri.parse("content://sms/inbox");

	@Override
	public void onReceive(Context context, Intent intent) {
		final Analytics analytics = Analytics.getInstance();

		// Counted before the enabled check, so every delivery is tracked, even when autoreply is
		// off.
		analytics.trackEvent("sms", "in", "");
	
		if (!AutoreplyHelper.isAutoreplyEnabled()) return;
	
		// get sms objects
		if (intent == null) {
			AppLog.warn("SmsReceiver", "onReceive null intent");
			analytics.trackError("SmsReceiver", "Null intent");
			return;
		} else {
			AppLog.info("SmsReceiver", "Received SMS");
		}

		SmsMessage[] messages;
		// use KitKat API if possible, the old manual method is only for backward compatibility
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		} else {
			Bundle bundle = intent.getExtras();
			if (bundle == null) {
				analytics.trackError("SmsReceiver", "Null Bundle");

				// An empty array skips the loop and the final simultaneous-SMS event.
				messages = new SmsMessage[0];
			} else {
				// build the messages from the PDUs
				Object[] pdus = (Object[]) bundle.get("pdus");
				if (pdus == null || pdus.length == 0) {
					analytics.trackError("SmsReceiver", "No PDU in message");
					
					messages = new SmsMessage[0];
				} else {
					List<SmsMessage> messages2 = new ArrayList<SmsMessage>(pdus.length);
					
					for (int i = 0; i < pdus.length; i++) {
						// Each PDU becomes its own SmsMessage; the parts of a multi-part text are
						// joined again below. Unreadable PDUs are dropped and the rest are kept.
						SmsMessage msg = SmsMessage.createFromPdu((byte[]) pdus[i]);
						if (msg == null) {
							analytics.trackError("SmsReceiver", "Could not create SMS from PDU");
						} else {
							messages2.add(msg);
						}
					}
					
					// convert to array
					messages = messages2.toArray(new SmsMessage[]{});
				}
			}
		}

		for (int i = 0; i < messages.length; i++) {
			SmsMessage msg = messages[i];
			// phone number from which sms was sent
			String origin = msg.getOriginatingAddress();

			if (origin == null) {
				AppLog.warn("SmsReceiver", "no originating address, cannot proceed!");
				continue;
			}

			// normalize number
			origin = AutoreplyHelper.normalizeNumber(origin);

			// sms plain body
			String body = msg.getMessageBody();

			// a long text arrives as several parts from the same sender; join them into one body
			while (i + 1 < messages.length && msg.getOriginatingAddress().equals(messages[i + 1].getOriginatingAddress())) {
				i++;
				String part = messages[i].getMessageBody();
				if (part != null) body = body == null ? part : body + part;
			}

			// Read for each message, so a profile change partway through applies to the remaining
			// messages.
			Profile profile = ProfileProvider.getInstance().getSelectedProfile();

			Contact contact = AutoreplyHelper.findContactEntry(context, profile, origin);

			String logName = contact != null ? contact.displayName : origin;
			
			// whitelist -> allow unBlocked sms
			boolean allowedNumber = contact != null && profile.isAllowedNumber(contact.lookupKey);

			// Unknown senders are never on the allowed list. The message goes into the inbox
			// before abortBroadcast so it is kept although later receivers never see it. Aborting
			// only takes effect on an ordered broadcast.
			if (ProfileProvider.hasActiveProfile() && profile.blocksSms() && !allowedNumber) {
				AppLog.info("SmsReceiver", "Blocking SMS " + AutoreplyHelper.maskDigits(origin));
				
				// write the blocked message to the inbox manually
				writeSmsToInbox(context, origin, body);

				// stop rest of broadcast
				abortBroadcast();

				// only send if allowed by mode and if an autoreply should be sent to this number
				boolean sendEnabled = profile.allowsByMode(contact != null, AutoreplyHelper.isMobileNumber(origin)) && AutoreplyHelper.shouldSendAutoreply(context, origin);

				if (sendEnabled) {
					AppLog.info("SmsReceiver", "Sending Autoreply to blocked SMS");
					AutoreplyHelper.sendAutoreply(context, origin, profile, ProfileProvider.getActiveEnd());
				} else {
					AppLog.info("SmsReceiver", "Not sending Autoreply to blocked SMS");
				}

				EventLogger.log(new BlockedSmsEvent(origin, body));
				HabitLogger.startCommExtended(origin, logName, body, sendEnabled);
			} else {
				AppLog.debug("SmsReceiver", "Letting through SMS from " + logName);

				// log sms in history if a profile is active
				if (ProfileProvider.hasActiveProfile()) {
					if (profile.getAlwaysOn()) {
						AppNotifier.getInstance(context).showSmsNotification(origin, logName, body);
					}

					// start ringtone or vibration
					RingerMode ringMode = profile.getRingerMode();
					if (ringMode.equals(RingerMode.NORMAL)) {
						// get saved volume
						int volume = RingerPrefs.getInstance(context).getSavedVolume();

						RingerController.getInstance(context).playNotification(volume);
					} else if (ringMode.equals(RingerMode.VIBRATE)) {
						(new VibrationController(context)).vibrateOnce();
					}

					EventLogger.log(new EmulatedSmsEvent(origin, body));
				}

				// Logged even when no profile is active; allowedNumber records whether the sender
				// is on the allowed list.
				HabitLogger.startCommExtraOption(origin, logName, body, allowedNumber);
			}
		}

		// Counts every message, including those skipped for having no originating address.
		if (messages.length != 0) {
			analytics.trackEvent("SmsReceiver", "Simultaneous SMS: " + messages.length);
		}
	}

	private static void writeSmsToInbox(Context context, String origin, String body) {
		try {
			ContentValues values = new ContentValues();
			values.put(Telephony.Sms.ADDRESS, origin);
			values.put(Telephony.Sms.BODY, body);

			// Only address and body are set; the provider fills the other columns. A failed insert
			// is only logged, and the broadcast has already been aborted by then.
			context.getContentResolver().insert(INBOX_URI, values);
		} catch (Exception e) {
			AppLog.warnWithError("SmsReceiver", "writeSmsToInbox", e);
		}
	}
}

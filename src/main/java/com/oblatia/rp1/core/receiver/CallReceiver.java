/*
 * Tracks phone-call broadcasts through a state machine and, while autoreply is enabled, decides
 * for each ringing call whether to let it ring or hang up according to the selected profile. The
 * static state and pendingNumber fields carry the call's phase and number across broadcasts.
 * Allowed calls are announced through RingerController or VibrationController, and blocked ones
 * are ended through the telecom service, possibly with an autoreply. Both outcomes, like pick-up
 * and hang-up, are recorded by EventLogger and HabitLogger.
 */
package com.oblatia.rp1.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import android.telecom.TelecomManager;
import com.android.internal.telephony.ITelephonyFactory;
import com.oblatia.rp1.core.contacts.Contact;
import com.oblatia.rp1.core.event.EventLogger;
import com.oblatia.rp1.core.events.types.BlockedCallEvent;
import com.oblatia.rp1.core.events.types.BlockedCallPrivateEvent;
import com.oblatia.rp1.core.events.types.EmulatedCallEvent;
import com.oblatia.rp1.core.events.types.EmulatedCallPrivateEvent;
import com.oblatia.rp1.core.events.types.IncomingCallEvent;
import com.oblatia.rp1.core.habitlog.HabitLogger;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.profile.RingerMode;
import com.oblatia.rp1.core.ringer.RingerController;
import com.oblatia.rp1.core.ringer.RingerPrefs;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.vibration.VibrationController;

public class CallReceiver extends BroadcastReceiver {
	/**
	 * Static so the phase survives between onReceive calls, whichever receiver instance handles
	 * them.
	 */
	private static CallState state = CallState.Idle;
	/**
	 * Set after each broadcast that leaves a non-idle state and reset to null on return to Idle.
	 */
	private static String pendingNumber;
	private VibrationController vibrator;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!AutoreplyHelper.isAutoreplyEnabled()) return;

		String action = intent.getAction();
		String telephony_state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		AppLog.debug("CallReceiver", "Receiving a call event, Action: " + action + ", telephony state: " + telephony_state);
		AppLog.debug("CallReceiver", "Previous state: " + state);

		// This decides which intent extra holds the number for a fresh call.
		boolean isOutgoing = (state == CallState.OutgoingCall) || ("android.intent.action.NEW_OUTGOING_CALL".equals(action));

		String number;
		// Once a call is under way, the number stored from its first broadcast is used instead of
		// the intent's extra.
		if (state != CallState.Idle) {
			number = pendingNumber;
		} else {
			number = intent.getStringExtra(isOutgoing ? Intent.EXTRA_PHONE_NUMBER : TelephonyManager.EXTRA_INCOMING_NUMBER);
		}

		Profile profile = ProfileProvider.getInstance().getSelectedProfile();
		Contact contact = AutoreplyHelper.findContactEntry(context, profile, number);

		String logName = contact != null ? contact.displayName : number;
		// Created before any branch, so allowCall and stopRinging never find it null.
		vibrator = new VibrationController(context);

		if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
			// outgoing call starting
			AppLog.debug("CallReceiver", "new outgoing call");
			HabitLogger.startComm(number, logName);

			state = CallState.OutgoingCall;
		} else if ((state == CallState.OutgoingCall) && (TelephonyManager.EXTRA_STATE_IDLE.equals(telephony_state))) {
			// outgoing call ended
			AppLog.debug("CallReceiver", "outgoing call ended");
			HabitLogger.endCommNow();

			state = CallState.Idle;
		} else if (TelephonyManager.EXTRA_STATE_RINGING.equals(telephony_state)) {
			// incoming call ringing
			AppLog.debug("CallReceiver", "incoming call ringing");

			// Without an active profile nothing rings or is hung up, but the state still becomes
			// Ringing so the later OFFHOOK or IDLE is classified correctly.
			if (ProfileProvider.hasActiveProfile()) {
				// The checks run in this order: calls not blocked, then an unknown caller with
				// notify set, then a contact on the allowed list, then keep-awake with a recent
				// blocked call from the same number; anything else is hung up. For example, a
				// known contact off the list who was just blocked gets through on a second try
				// only if getKeepAwake is true.
				AppLog.debug("CallReceiver", "Processing call from " + number);
				// profile is active

				// no blocking, ring phone
				if (!profile.getBlockFlags().getBlockCalls()) {
					AppLog.debug("CallReceiver", "calls not blocked");

					allowCall(context, profile, contact, number);
				} else {

					// profile blocks calls from unknown numbers?
					if (contact == null) {
						AppLog.debug("CallReceiver", "contact unknown");

						if (profile.getNotify()) {

							// unknown number is allowed
							AppLog.debug("CallReceiver", "accepting unknown contacts calls");

							allowCall(context, profile, contact, number);
						} else {

							// unknown number is not allowed
							AppLog.debug("CallReceiver", "blocking unknown contacts call");
							CallReceiver.blockCall(context, profile, contact, number);
						}
					} else {

						if (profile.isAllowedNumber(contact.lookupKey)) {
							// number is allowed

							AppLog.debug("CallReceiver", "contact is in allowed list");
							allowCall(context, profile, contact, number);
						} else {

							// check if we should check if contact has already called recently
							if (profile.getKeepAwake() && AutoreplyHelper.wasCallBlockedRecently(context, number)) {
								// call will not get blocked!
								AppLog.debug("CallReceiver", "softblock active, and contact already called recently");

								allowCall(context, profile, contact, number);
							} else {
								// contact is not allowed
								CallReceiver.blockCall(context, profile, contact, number);
							}
						}
					}
				}
			}

			// for tracking when call was dropped
			state = CallState.Ringing;
		} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(telephony_state)) {
			// incoming call starting
			AppLog.debug("CallReceiver", "incoming call starting");
			stopRinging(context);

			HabitLogger.startCommWithOption(number, logName, false);
			EventLogger.log(new IncomingCallEvent(number));

			// for determining call direction
			state = CallState.IncomingCall;
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(telephony_state)) {
			// call ending
			if (state == CallState.IncomingCall) {
				// IDLE after Ringing means nobody picked up, so only the ringing is stopped; after
				// IncomingCall a conversation ends; from Idle nothing is logged.
				AppLog.debug("CallReceiver", "incoming call ending");
				HabitLogger.endComm();
			} else if (state == CallState.Ringing) {
				AppLog.debug("CallReceiver", "incoming call ringing ended (no pick-up)");
				stopRinging(context);
			}

			// For example, RINGING from Idle stores the intent's number, the following OFFHOOK and
			// IDLE reuse it, and this IDLE makes the assignment below clear it.
			state = CallState.Idle;
		}

		// pendingNumber is used while a call is not idle
		pendingNumber = state == CallState.Idle ? null : number;
		AppLog.debug("CallReceiver", "new state: " + state);
	}

	/**
	 * Plays at the saved volume for NORMAL, repeating vibration for VIBRATE and nothing for other
	 * modes, then logs a private-call event when the number is null or empty.
	 */
	private void allowCall(Context context, Profile profile, Contact contact, String number) {

		AppLog.info("CallReceiver", "Letting in call from " + number);

		AppLog.debug("CallReceiver", "startRinging");
		if (!ProfileProvider.hasActiveProfile()) {
			AppLog.debug("CallReceiver", "profile not active, do nothing");
		} else {
			RingerMode mode = profile.getRingerMode();
			if (mode.equals(RingerMode.NORMAL)) {
				AppLog.debug("CallReceiver", "normal ringtone");

				int volume = RingerPrefs.getInstance(context).getSavedVolume();
				RingerController.getInstance(context).playRingtone(volume);
			} else if (mode.equals(RingerMode.VIBRATE)) {
				AppLog.debug("CallReceiver", "vibration");

				// play vibration sequence
				vibrator.vibrateRepeating();
			}
		}

		boolean hasContact = contact != null;
		String logName = hasContact ? contact.displayName : number;

		// True only for a known contact on the allowed list, so calls let in by the other rules
		// are logged with false.
		boolean isRingerOn =
				hasContact && profile.isAllowedNumber(contact.lookupKey);

		EventLogger.log(!TextUtils.isEmpty(number)
						? new EmulatedCallEvent(number)
						: new EmulatedCallPrivateEvent());
		HabitLogger.startCommWithOption(number, logName, isRingerOn);
	}

	/**
	 * Blocks call from getting through by hanging up on caller.
	 */
	private static void blockCall(Context context, Profile profile, Contact contact, String number) {
		// Hangs up, then sends an autoreply only if the profile's mode allows this caller type and
		// no SMS went to the number recently.
		AppLog.info("CallReceiver", "Blocking call from " + number);

		// hang up on call
		TelecomManager telephonyService = ITelephonyFactory.getService(context);
		// Without the service the call is not ended, though the autoreply and logging still run.
		if (telephonyService != null) {
			AppLog.debug("CallReceiver", "Ending call");
			telephonyService.endCall();
		}

		boolean possiblePhoneCall = AutoreplyHelper.isMobileNumber(number);
		boolean hasContact = contact != null;

		// don't send if recently sent already to the same phone number or is not allowed to send by mode
		boolean sendEnabled = profile.allowsByMode(hasContact, possiblePhoneCall) && !AutoreplyHelper.wasSmsSentRecently(number);

		if (sendEnabled) {
			AppLog.info("CallReceiver", "Sending autoreply");
			AutoreplyHelper.sendAutoreply(context, number, profile, ProfileProvider.getActiveEnd());
		} else {
			AppLog.info("CallReceiver", "Not sending autoreply");
		}

		String logName = hasContact ? contact.displayName : number;
		// logName is the contact name or the number, so the private event is chosen only when
		// neither is known.
		EventLogger.log(!TextUtils.isEmpty(logName) ? new BlockedCallEvent(number) : new BlockedCallPrivateEvent());
		HabitLogger.startComm(number, logName, sendEnabled);
	}

	/**
	 * Immediately stop ringing and/or vibration
	 */
	private void stopRinging(Context context) {
		// Skips everything without an active profile, as allowCall only starts sound or vibration
		// when one is active.
		AppLog.debug("CallReceiver", "stopRinging");

		if(!ProfileProvider.hasActiveProfile()) {
			AppLog.debug("CallReceiver", "profile not active, do nothing");
			return;
		}
		
		// stop vibration sequence
		vibrator.cancelVibration();

		// stop playing ringtone
		RingerController.getInstance(context).stopPlayback();
	}
}

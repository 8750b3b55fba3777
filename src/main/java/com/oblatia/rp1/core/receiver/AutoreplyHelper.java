package com.oblatia.rp1.core.receiver;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.telephony.SmsManager;

import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.contacts.Contact;
import com.oblatia.rp1.core.contacts.ContactProvider;
import com.oblatia.rp1.core.event.EventLogger;
import com.oblatia.rp1.core.event.EventStore;
import com.oblatia.rp1.core.crypto.Encryptor;
import com.oblatia.rp1.core.events.types.SentSmsEvent;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.CommonUtils;
import com.oblatia.rp1.core.util.GlobalSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains helper methods for the autoreply functionality that sends a reply to blocked inbound calls and SMS messages. 
 */
public final class AutoreplyHelper {

	// The outgoing messages folder
	private static final Uri sentUri = Uri.parse("content://sms/sent");
	
	// Pattern to extract phone numbers from text
	private static final Pattern phonePattern = Pattern.compile("(([00|+][1-9][0-9]{0,3}+)[0-9]{3,16}|[0-9]{3,18})");

	/**
	 * Finds a contact by phone number. A contact that is allowed in the given profile is preferred.
	 * 
	 * @param context the user's context
	 * @param activeProfile the profile used to check which contacts are allowed
	 * @param tel the phone number
	 * @return an allowed contact, otherwise the first contact found, or null if none was found
	 */
	static Contact findContactEntry(Context context, Profile activeProfile, String tel) {
		
		ContactProvider contacts = new ContactProvider(context);
		// A null or empty result yields null, so callers must handle a missing contact.
		Collection<Contact> all = contacts.getContactsByNumber(tel);
		
		if (all==null || all.isEmpty()) {
			return null;
		}
		
		
		// If any of the contacts is enabled, return that one immediately
		for (Contact contact : all) {
			// The check uses the contact's lookupKey, not the dialled number.
			if ( activeProfile.isAllowedNumber(contact.lookupKey) ) {
				return contact;
			}
		}

		// If no contact was enabled, return the first element
		return all.iterator().next();
	} 
	
	/**
	 * Any exception, including an unparsable number, leaves the default true, so a number that
	 * cannot be classified is treated as mobile.
	 */
	static boolean isMobileNumber(String number) {
		
		boolean isMobile = true;
		try {
			String defaultCountry = null;
			// Only numbers without a leading "+" get the SIM country as default region; "+"
			// numbers carry their own country code.
			if (!number.startsWith("+")) {
				defaultCountry = CommonUtils.getSimCountryCode() ;
			}
			
			com.google.i18n.phonenumbers.PhoneNumberUtil phoneUtil = com.google.i18n.phonenumbers.PhoneNumberUtil.getInstance();
			com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType numtype = phoneUtil.getNumberType(phoneUtil.parse(number, defaultCountry));
			
			isMobile = numtype == com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType.MOBILE || numtype == com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE;
		}
		catch(Exception e) {
		}
		
		return isMobile;
	}
	
	/**
	 * Sends an autoreply to the given number about blocking. Accepts a profile ending time as parameter
	 * 
	 * @param context
	 * @param number the recipient
	 * @param profile the profile that causes the rejection
	 * @param profileEnd the profile end time
	 */
	static void sendAutoreply(Context context, String number, Profile profile, long profileEnd) {
		
		// If the description has no "%endtime", it is sent unchanged.
		String extraline = profile.getDescription().replace("%endtime", CommonUtils.formatTimeOfDay(profileEnd));
		
		SmsManager smsManager = SmsManager.getDefault();
		// Long texts are split into SMS-sized parts and sent together as one multipart message.
		ArrayList<String> parts = smsManager.divideMessage(extraline);
		
		try {
			smsManager.sendMultipartTextMessage(number, null, parts, null, null);
			
			// The copy in the sent folder is written only if the send call did not throw.
			ContentValues values = new ContentValues();
			values.put("address", number);
			values.put("body", extraline);
			context.getContentResolver().insert(sentUri, values);
			AppLog.info("CommCommon", "Autoreply sent to " + maskDigits(number));
		}
		catch (Throwable e) {
			// Only masked forms of the number and text are logged or reported.
			AppLog.error("CommCommon", "Autoreply NOT sent to " + maskDigits(number));
			Analytics.getInstance().subscribe("autoreply", "Garbled number: " + maskDigits(number) + ", garbled msg: " +  maskDigits(extraline), e);
		}
		
		// Runs whether or not sending threw, so a failed attempt is logged as a sent SMS too.
		SentSmsEvent evt = new SentSmsEvent(number, extraline);
		EventLogger.log(evt);
		
	}

	private static boolean hasRecentBlockedCall(String encNumber) {
		
		EventStore events = new EventStore();
		// 3*60*60*1000 = 10,800,000 ms, which fits in an int before widening to long.
		long since = System.currentTimeMillis() - (3*60*60*1000);		
		// Callers pass the encrypted number; lookups here never use the raw one.
		return events.hasEventsWithStringSince(encNumber, since, "BlockedCallEvent", "BlockedCallPrivateEvent");
		
	}
	
	/**
	 * Checks if a call from this number was blocked during the previous 3 hours.
	 * 
	 * @param rawNumber the blocked number
	 * @return true if a call was blocked the previous 3 hours, otherwise false
	 */
	static boolean wasCallBlockedRecently(Context context, String rawNumber) {

		String number = Encryptor.getInstance().encrypt(rawNumber);
		return hasRecentBlockedCall(number);
	}
	
	/**
	 * Checks if an autoreply was sent to this number during the previous 15 hours.
	 * 
	 * @param number the blocked number
	 * @return true if an autoreply was sent the previous 15 hours, otherwise false
	 */
	static boolean wasSmsSentRecently(String number) {
		Encryptor enc = Encryptor.getInstance();
		number = enc.encrypt(number);
		EventStore events = new EventStore();
		// 15*60*60*1000 = 54,000,000 ms, still within int range.
		long since = System.currentTimeMillis() - (15*60*60*1000);
		return events.hasEventsWithStringSince(
				number, since, "SentSmsEvent");
	}
	
		
	/**
	 * Returns true if a SMS should be sent to the incoming phone number. 
	 * Based on if a call from the number was recently blocked, how long the
	 * current profile lasts and if earlier messages were blocked.  
	 */
	static boolean shouldSendAutoreply(Context context, String number) {

		// Encrypted once and reused for both event lookups below.
		String encNumber = Encryptor.getInstance().encrypt(number);
		
		// A call blocked in the past 3 hours suppresses the reply, before any profile checks.
		if ( hasRecentBlockedCall(encNumber) ) {
			AppLog.info("CommCommon", "Recently sent SMS, don't send another");
			return false;
		}
		
		// If the current profile ends more than 4 hours from now, 
		// then always send an autoreply
		long hours = 4;
		long activeHours = hours*60*60*1000;
		// 4 hours = 14,400,000 ms; a profile ending later than that replies to the first contact.
		if ( ProfileProvider.getActiveEnd() > System.currentTimeMillis()+activeHours ) {
			AppLog.info("CommCommon", "Profile ends in > 4 hours, sending autoreply");
			return true;
		}
			
		EventStore events = new EventStore();
		
		// Check for an earlier blocked SMS from this number within the current profile
		boolean hasBlockSms = events.hasEventsWithStringSince(encNumber, ProfileProvider.getActiveStart(), "BlockedSmsEvent", "BlockedSmsPrivateEvent");
		
		// For shorter profiles, reply only if an SMS from this number was already blocked since
		// the profile started.
		if ( !hasBlockSms ) {
			return false;			
		}
				
		AppLog.info("CommCommon", "Already has a blocked SMS, sending autoreply");
		return true;
		
	}
	
	/**
	 * Normalizes a phone number to a standard form. Removes any spaces and dashes.
	 * A number will always be returned even if the phone number cannot be parsed.
	 * 
	 * @param number the raw number
	 * @return the normalized phone number, or the given number.
	 */
	static String normalizeNumber(String number) {
		// number must be non-null. Example: "+1 555-123-4567" is stripped to "+15551234567", which
		// the pattern matches whole.
		StringBuilder sb = new StringBuilder();

		// Strip all spaces and dashes
		for (int i=0; i<number.length(); i++) {
			char token = number.charAt(i);
			if (token != ' ' && token != '-')
				sb.append(token);
		}

		// Extract the number part
		Matcher matcher = phonePattern.matcher(sb);
		// On a match, the stripped form is returned; otherwise the original, unstripped input is
		// returned.
		if (matcher.find())
			number = matcher.group();
		else {
			// Only the masked form leaves the device.
			String cleanNumber = maskDigits(number);
			Analytics.getInstance().report("Unknown number format", cleanNumber);
		}


		return number;
	}

	/**
	 * Returns true if autoreply is on, ie. if there is an active profile or habit logging is used.
	 */
	static boolean isAutoreplyEnabled() {
		return ProfileProvider.hasActiveProfile() || GlobalSettings.getInstance().isHabitLogging();
	}

	/**
	 * Masks a string: digits become 'X', letters 'A' and all other characters '#'
	 *
	 * @param number the raw number
	 * @return the masked string, or an empty string for null
	 */
	static String maskDigits(String number) {

		if (number == null)
			return "";

		// Each character maps to exactly one output character, so length is preserved: "+1 555"
		// becomes "#X#XXX".
		StringBuilder sb = new StringBuilder(number.length());
		
		for (char c : number.toCharArray()) {
			if ( Character.isDigit(c) ) {
				sb.append('X');
			}
			else if (Character.isLetter(c)) {
				sb.append('A');
							
			}
			else {
				sb.append('#');
				
			}
		}
		
		return sb.toString();		
	}

}

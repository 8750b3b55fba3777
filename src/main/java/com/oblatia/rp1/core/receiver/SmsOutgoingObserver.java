/*
 * Watches the SMS content provider and passes one outgoing message at a time to HabitLogger. On
 * each change notification, onChange reads only the first row of an unfiltered query. A row with
 * no protocol value and an id different from the last one handled is passed to
 * HabitLogger.startCommExtra. It carries the address, the matching contact's display name (or the
 * address itself when no contact is found) and the body.
 */
package com.oblatia.rp1.core.receiver;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.oblatia.rp1.core.contacts.Contact;
import com.oblatia.rp1.core.contacts.ContactProvider;
import com.oblatia.rp1.core.habitlog.HabitLogger;
import com.oblatia.rp1.core.util.AppLog;

/**
 * Observes the SMS content provider and logs outgoing SMS.
 */
public final class SmsOutgoingObserver extends ContentObserver {

	private static String TAG = "SmsOutgoingObserver";
	
	private final Context context;

	
	/**
	 * This field is static, so it is shared by every observer instance and starts at 0. It keeps
	 * the same row from being logged twice across repeated change notifications.
	 */
	private static long lastHandledId = 0;
	
	public static Uri smsUri = Uri.parse("content://sms");
	    
	public SmsOutgoingObserver(Context context) {
		
		// new Handler() binds to the constructing thread's Looper, so the constructor must run on
		// a thread that has one, and onChange is delivered there.
		super(new Handler());
		this.context= context;
	}



	@Override
	public final void onChange(boolean selfChange) {
		
		super.onChange(selfChange);

		Cursor c = null;
		try {
			// No sort order is passed, so which row comes first depends on the provider's default
			// ordering.
			c = context.getContentResolver().query(smsUri, null, null, null, null);
					
			if (c != null && c.moveToNext()) {
				long id = c.getLong(c.getColumnIndex("_id"));
				String protocol = c.getString(c.getColumnIndex("protocol")); 
				
				// Rows with a protocol set are not handled here
				if ( protocol != null) {
					AppLog.debug(TAG, "handled unknown change by sms observer");
				}
				else if ( lastHandledId != id) {
					String body = c.getString(c.getColumnIndex("body"));
					String address = c.getString(c.getColumnIndex("address"));

					String contactName = address;
					ContactProvider contacts = new ContactProvider(context);
					Contact contact = contacts.findContactByNumber(address);
					if (contact != null) {
						contactName = contact.displayName;
					}
						
					
					HabitLogger.startCommExtra(address, contactName, body);
					// The id is set only after logging succeeds; if an earlier step throws, the
					// row can be handled again on a later change.
					lastHandledId = id;
					AppLog.debug(TAG, "handled outgoing sms with id "+id);
				}
			}
		}
		catch (Exception e) {
			// Any failure while reading the row is logged and swallowed so the observer keeps
			// receiving changes.
			AppLog.verboseWithError(TAG, "Processing outgoing SMS", e);
		}
		finally {
			if (c != null)
				c.close();
		}

	}
	

}

/*
 * Checks that accepting the insights prompt on the MyDay screen imports the calls and SMS of the
 * past two weeks into the habit tables, with phone numbers stored encrypted. The content resolver
 * returns RoboCursors for the call log, the SMS inbox and the sent box. The screen is reached
 * through Insights.openScreen. Its three overlay tips are clicked through, and the dialog's
 * positive button starts the import. Insights.idle and Insights.count then wait for the background
 * writes.
 */
package com.oblatia.rp1.insights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.crypto.Encryptor;
import com.oblatia.rp1.core.db.DatabaseHelper;
import com.oblatia.rp1.core.util.GlobalSettings;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PastUsageTest {

	@Test
	public void insightsImportTheCallsAndMessagesOfTheLastTwoWeeks() throws Exception {
		Application app = Insights.freshApp();
		Insights.enter(app);
		GlobalSettings.getInstance().setHabitLogging(false);
		long day = 24 * 60 * 60 * 1000L;
		long now = System.currentTimeMillis();
		RoboCursor calls = new RoboCursor();
		calls.setColumnNames(Arrays.asList("date", "number", "type", "duration"));
		// Two calls with the same number, three and two days ago, lasting 30 and 90 seconds, both
		// inside the two-week window.
		calls.setResults(new Object[][] { { now - 3 * day, "+3612345678", CallLog.Calls.INCOMING_TYPE, 30L },
				{ now - 2 * day, "+3612345678", CallLog.Calls.OUTGOING_TYPE, 90L } });
		RoboCursor inbox = new RoboCursor();
		inbox.setColumnNames(Arrays.asList("address", "date"));
		// One received message a day ago; the sent box has its columns but no rows.
		inbox.setResults(new Object[][] { { "+3698765432", now - day } });
		RoboCursor sent = new RoboCursor();
		sent.setColumnNames(Arrays.asList("address", "date"));
		sent.setResults(new Object[0][]);
		shadowOf(app.getContentResolver()).setCursor(CallLog.Calls.CONTENT_URI, calls);
		shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://sms/inbox"), inbox);
		shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://sms/sent"), sent);

		// after the first-run tips the screen asks to start insights with the past data
		Activity activity = Insights.openScreen(app, "MyDay");
		// Each tip's button leads to the next one; the last one brings up the import dialog.
		activity.findViewById(R.id.habitlab_overlay_1_button).performClick();
		activity.findViewById(R.id.habitlab_overlay_2_button).performClick();
		activity.findViewById(R.id.habitlab_overlay_3_button).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Insights.idle();

		// Three starts: two calls and one message.
		assertEquals(3, Insights.count(3, "SELECT count(*) FROM NCOMSTART"));
		// Only calls have end rows, and their period matches the call duration, 90 or 30.
		assertEquals(2, Insights.count(2, "SELECT count(*) FROM NCOMEND WHERE period IN (90, 30)"));
		// numbers are kept encrypted
		Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(
				"SELECT number FROM NCOMSTART NATURAL JOIN NEVENT ORDER BY time", null);
		// Ordered by time, the first row is the incoming call from three days ago.
		c.moveToFirst();
		assertNotEquals("+3612345678", c.getString(0));
		// Decrypting the stored text gives back the number from the call log.
		assertEquals("+3612345678", Encryptor.getInstance().decrypt(c.getString(0)));
		c.close();
	}
}

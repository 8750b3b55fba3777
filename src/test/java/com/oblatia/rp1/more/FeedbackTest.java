/*
 * Writes a log line through AppLog and a message into FeedbackActivity, then sends it. It checks
 * the mail intent wrapped in a chooser: the address, and a body that starts with the message and
 * contains the phone state, the Donated flag and the log line.
 */
package com.oblatia.rp1.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.view.feedback.FeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@Test
	public void sendsMessageWithStateFlagsAndLogsByMail() {
		// The log line is written before the activity is built, so the sent text can be checked
		// for it.
		AppLog.warn("FeedbackTest", "a line in the log");
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.feedbackMessage)).setText("The knob is hard to turn");
		activity.findViewById(R.id.feedbackSendButton).performClick();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(activity.getString(R.string.feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.startsWith("The knob is hard to turn"));
		assertTrue(text.contains("Phone State:"));
		assertTrue(text.contains("Donated:"));
		assertTrue(text.contains("a line in the log"));
		// After sending, the activity is expected to finish itself.
		assertTrue(activity.isFinishing());
	}
}

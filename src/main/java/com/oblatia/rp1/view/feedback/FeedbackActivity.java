/*
 * The screen only lays out the toolbar and reports itself; the send handler reads the typed text,
 * appends the extra sections, hands the mail to the system chooser and closes the screen.
 */
package com.oblatia.rp1.view.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.ctx.PhoneState;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.view.BaseActivity;

/**
 * Lets the user write a message and sends it by e-mail, together with the phone state, the app's
 * flags and the recent log lines.
 */
public class FeedbackActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feedback);
		setupToolbar(R.id.toolbar).setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.feedback_title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.getInstance().trackScreen("Feedback");
	}

	public void onClickSendFeedback(View view) {
		String message = ((EditText) findViewById(R.id.feedbackMessage)).getText().toString();

		// Sections are separated by blank lines: message, phone state, flags, then one log entry
		// per line; an empty message still sends the rest.
		StringBuilder body = new StringBuilder(message).append("\n\n");
		body.append(PhoneState.describe()).append("\n\n");
		body.append(new AppPreferences().dumpFlags()).append('\n');
		for (Object line : AppLog.getBufferedLogs()) {
			body.append(line).append('\n');
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		// The rfc822 type narrows the chooser to apps that accept mail messages.
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { getString(R.string.feedback_email) });
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
		intent.putExtra(Intent.EXTRA_TEXT, body.toString());
		startActivity(Intent.createChooser(intent, getString(R.string.feedback_send)));
		// The screen closes as soon as the chooser starts, whether or not the mail is sent, so the
		// typed text is not kept.
		finish();
	}
}

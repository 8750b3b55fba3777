/*
 * Drives the four controls of AboutActivity: the version text, a terms dialog, a dial intent for
 * the hotline, and a feedback button whose route passes through StartActivity.
 */
package com.oblatia.rp1.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.view.about.AboutActivity;
import com.oblatia.rp1.view.feedback.FeedbackActivity;
import com.oblatia.rp1.view.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Test
	public void showsVersionTermsDialsHotlineAndOpensFeedback() {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Expects the about_content string formatted with "1.0" as its argument.
		assertEquals(activity.getString(R.string.about_content, "1.0"),
				((TextView) activity.findViewById(R.id.aboutContent)).getText().toString());

		activity.findViewById(R.id.aboutTermsButton).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		activity.findViewById(R.id.aboutHotlineButton).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries a tel: URI built from about_hotline_number_fordialer;
		// ACTION_DIAL only opens the dialer and places no call.
		assertEquals("tel:" + activity.getString(R.string.about_hotline_number_fordialer), dial.getDataString());

		// feedback goes through the start screen, which follows the route
		activity.findViewById(R.id.aboutFeedbackButton).performClick();
		assertEquals(StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// followRoute is called directly with this activity, in place of StartActivity itself, so
		// the next started intent must target FeedbackActivity.
		GlobalContext.getInstance().router.followRoute(activity);
		assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}

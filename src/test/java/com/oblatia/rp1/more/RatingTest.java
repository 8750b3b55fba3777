package com.oblatia.rp1.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.BooleanSetting;
import com.oblatia.rp1.view.billing.DonateActivity;
import com.oblatia.rp1.view.feedback.FeedbackActivity;
import com.oblatia.rp1.view.main.MainActivity;
import com.oblatia.rp1.view.rate.AppRater;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

	private AppRater rater;
	private ActivityController<MainActivity> main;

	/** Ends offtimes as ProfileManager does, then comes back to the main screen, which checks. */
	private void offtimes(int count) {
		for (int i = 0; i < count; i++) {
			rater.increaseOfftimeCount();
		}
		if (main == null) {
			main = Robolectric.buildActivity(MainActivity.class).setup();
		} else {
			main.pause().resume();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent nextStarted() {
		return shadowOf(main.get()).getNextStartedActivity();
	}

	@Test
	public void promptsToRateDonateAndGiveFeedbackUntilDonated() throws Exception {
		// the rater keeps its state in static fields: start it over
		new AppRater(RuntimeEnvironment.getApplication());
		AppRater.reset();
		Field met = AppRater.class.getDeclaredField("conditionMet");
		met.setAccessible(true);
		met.setBoolean(null, false);
		rater = new AppRater(RuntimeEnvironment.getApplication());

		offtimes(6);
		View box = main.get().findViewById(R.id.rate_app_space);
		assertEquals(View.GONE, box.getVisibility());
		offtimes(1);
		assertEquals(View.VISIBLE, box.getVisibility());
		// on the main screen, not in the closed drawer
		assertTrue(box.getGlobalVisibleRect(new Rect()));
		box.findViewById(R.id.rate_dialog_like_button).performClick();
		Intent store = nextStarted();
		assertEquals("market://details?id=com.oblatia.rp1", store.getDataString());
		assertEquals(View.GONE, box.getVisibility());

		// the second condition (12 offtimes) asks for a donation
		offtimes(5);
		AlertDialog donation = ShadowAlertDialog.getLatestAlertDialog();
		donation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DonateActivity.class.getName(), nextStarted().getComponent().getClassName());

		// the third (20) asks to rate again; "not really" opens feedback
		offtimes(8);
		box.findViewById(R.id.rate_dialog_dont_like_button).performClick();
		assertEquals(FeedbackActivity.class.getName(), nextStarted().getComponent().getClassName());

		// the fourth (33) would ask for a donation again, but the user has donated
		new AppPreferences().setFlag(BooleanSetting.Donated, true);
		offtimes(13);
		assertSame(donation, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(donation.isShowing());
		assertEquals(View.VISIBLE, box.getVisibility());
	}
}

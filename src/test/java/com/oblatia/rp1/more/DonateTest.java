/*
 * Tests DonateActivity's two payment paths, chosen by whether a package named com.android.vending
 * is installed. Without that package, the button opens a web page whose query carries the slider
 * amount. With it, the button makes a billing call. If BillingHelper.answerPaidForTest says
 * unpaid, the main screen stays. If it says paid, the screen switches to the thank-you view and
 * the Donated flag is set.
 */
package com.oblatia.rp1.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.billing.BillingHelper;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.BooleanSetting;
import com.oblatia.rp1.view.billing.DonateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DonateTest {

	@Test
	public void withoutStoreAppTheSliderAmountGoesToThePayPalPage() {
		DonateActivity activity = Robolectric.buildActivity(DonateActivity.class).setup().get();
		TextView button = (TextView) activity.findViewById(R.id.donate_button);
		assertEquals(activity.getString(R.string.donate_pay_with_paypal), button.getText().toString());
		// The value text next to the slider must contain 15 before the slider is moved.
		assertTrue(((TextView) activity.findViewById(R.id.seekbarvalue)).getText().toString().contains("15"));

		((SeekBar) activity.findViewById(R.id.donation_bar)).setProgress(65);
		button.performClick();
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		// With progress 65, the query must hold amount=6%2e00; %2e is the URL-encoded dot, so the
		// amount reads 6.00.
		assertTrue(page.getDataString().contains("&amount=6%2e00&currency_code="));
	}

	@Test
	public void withStoreAppBillingAnswersUnpaidUnlessTheTestPays() {
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		// The package is installed before the activity is built; the button label is then expected
		// to be donate_pay_with_google.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
		DonateActivity activity = Robolectric.buildActivity(DonateActivity.class).setup().get();
		TextView button = (TextView) activity.findViewById(R.id.donate_button);
		assertEquals(activity.getString(R.string.donate_pay_with_google), button.getText().toString());

		button.performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.screen_main).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.screen_thankyou).getVisibility());
		// The first click runs while the billing answer is unpaid, so the main screen stays
		// visible and Donated stays false.
		assertFalse(new AppPreferences().getFlag(BooleanSetting.Donated));

		BillingHelper.answerPaidForTest(true);
		// The finally block resets the static paid answer even if the click throws, so later tests
		// in the same process do not see a paid answer.
		try {
			button.performClick();
		} finally {
			BillingHelper.answerPaidForTest(false);
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.screen_thankyou).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.screen_main).getVisibility());
		assertTrue(new AppPreferences().getFlag(BooleanSetting.Donated));
	}
}

package com.oblatia.rp1.view.rate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.facts2.FactManager;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.BooleanSetting;
import com.oblatia.rp1.view.billing.DonateActivity;
import com.oblatia.rp1.view.feedback.FeedbackActivity;

import java.util.Arrays;
import java.util.Locale;

/**
 * <p>The AppRater controls the 'Please rate the app' view and the donation dialog.</p>
 * 
 * For every {@link RateCondition} there is a counter which, once it reaches the
 * next trigger value, makes the next {@link #check(View)} ask the user:
 * 
 * 1) Rate the App
 * 
 * 2) Donate
 */
public final class AppRater implements View.OnClickListener {

	/**
	 * Country codes as returned by Locale.getCountry(); in these countries reset() triples every
	 * first trigger value.
	 */
	private static final String[] tripleRateCountries = {"ES", "FR", "PL", "TR"};

	/**
	 * Shared by all instances and loaded once per process from the first Context passed in.
	 */
	private static SharedPreferences prefs;

	/** flag is set when a condition is met */
	private static boolean conditionMet = false;
	
	/** is set to true when user ask to not ask again */
	private static boolean doNotAsk;
	
	/** the rate view, if shown */
	private View rateView;
	
	/** the donation dialog, if shown */
	private Dialog donationDialog;

	/**
	 * Only the first instance opens the "rate" preferences, and it resets them when "init" was
	 * never written; every instance re-reads the do-not-ask flag.
	 */
	public AppRater(Context context) {
		if (AppRater.prefs == null) {
			AppRater.prefs = context.getSharedPreferences("rate",
					Context.MODE_PRIVATE);

			if (!prefs.contains("init")) {
				doInit();
			}
		}

		AppRater.doNotAsk = prefs.getBoolean("ask-no-more", false);
		AppLog.debug("AppRater", "do not ask: " + AppRater.doNotAsk);
	}

	/**
	 * resets all values, is called for init
	 */
	public static void reset() {
		AppLog.debug("AppRater", "reset");
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		// For example, Offtimes starts at 7 * 3 = 21 and Insights at 20 * 3 = 60 in those
		// countries, otherwise at 7 and 20.
		int factor = Arrays.asList(tripleRateCountries).contains(country) ? 3 : 1;

		// clear() also removes "ask-no-more", "numTriggers" and "firstDonationIndex", so all
		// rating and donation history starts over.
		SharedPreferences.Editor editor = prefs.edit().clear();
		
		// Store the first trigger value and a zero counter for every condition
		for (RateCondition condition : RateCondition.values()) {
			editor.putInt(condition.nextTriggerKey, condition.threshold * factor).putInt(condition.currentKey, 0);
		}
		
		// Written synchronously so the constructor sees "init" and does not reset again.
		editor.putBoolean("init", true)
			  .commit();
	}

	/**
	 * Increment a condition
	 * 
	 * @param condition the {@link RateCondition} to increment
	 */
	private void incrementCondition(RateCondition condition) {

		AppLog.debug("AppRater", "checkOnIncCondition " + condition);

		// Only one met condition is pending at a time; until check() clears the flag, increments
		// are dropped, not counted.
		if (AppRater.conditionMet) {
			AppLog.debug("AppRater", "condition already met");
			return;
		}

		// A missing trigger reads as 0, so the first increment then meets the condition.
		int nextTrigger = prefs.getInt(condition.nextTriggerKey, 0);
		int newvalue = prefs.getInt(condition.currentKey, 0) + 1;
		

		AppLog.debug("AppRater", "incCondition " + condition + " new value: "
				+ newvalue + " / " + nextTrigger);
		
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(condition.currentKey, newvalue);

		if (newvalue >= nextTrigger) {
			AppLog.debug("AppRater", "condition met: " + newvalue + " >= "
					+ nextTrigger);
			// the next trigger grows by the golden ratio
			int nextTriggerValue = (int) Math.ceil(newvalue * 1.618f);
			editor.putInt(condition.nextTriggerKey, nextTriggerValue);
			
			final String next_key = condition.nextTriggerKey;
			// Records which condition fired (its trigger key, e.g. "next-offtimes-trigger") for
			// the analytics event in check().
			prefs.edit().putString("rate-condition-met-via", next_key).apply();

			// This flag is held in memory only, so a process restart before check() drops the
			// pending prompt while the raised trigger stays stored.
			AppRater.conditionMet = true;
			
			// increase trigger count for donation calculation
			editor.putInt("numTriggers", prefs.getInt("numTriggers", 0)+1);
		}

		// Writes the counter, the new trigger and numTriggers together.
		editor.apply();
	}

	/**
	 * Counts one more insight toward the rate condition
	 */
	public final AppRater increaseInsightsCount() {
		AppLog.verbose("AppRater", "increaseInsightsCount");
		incrementCondition(RateCondition.Insights);
		return this;
	}

	public final AppRater increaseOfftimeCount() {
		AppLog.verbose("AppRater", "increaseOfftimeCount");
		incrementCondition(RateCondition.Offtimes);
		return this;
	}

	/**
	 * Sets up the stored values on first use
	 */
	private void doInit() {
		AppLog.debug("AppRater", "AppRater init variables");
		reset();
	}

	/**
	 * Shows the rate view or the donation dialog if a condition was met
	 * 
	 * @param view
	 *            the {@link View} which gets animated
	 */
	public final void check(View view) {
		AppLog.debug("AppRater",
				"check. doNotAsk: " + AppRater.doNotAsk + ", condition met: "
						+ AppRater.conditionMet);

		Context context = view.getContext();
		// A non-null rateView means the rate view was shown and no button has closed it yet.
		boolean showingAnyDialog = (null != this.rateView) || (donationDialog != null && donationDialog.isShowing());
		
		if (showingAnyDialog) {
			// a dialog is still up: the user ignored it
			AppLog.debug("AppRater", "user previously ignored dialog, reset condition, close and exit");
			// A call that finds a dialog still up never shows a new one, and it drops the pending
			// condition.
			close();
			AppRater.conditionMet = false;
		}
		
		else if (AppRater.conditionMet) {
			AppLog.verbose("AppRater", "shouldShowDonation");
			int numTriggers = prefs.getInt("numTriggers", 0);
			int lastDonationIndex = prefs.getInt("firstDonationIndex", 0);
			boolean userIsPositiveToRating = new AppPreferences().getFlag(BooleanSetting.Donated);
			
			AppLog.verbose("AppRater", "numPreviousTriggers: "+ numTriggers);
			AppLog.verbose("AppRater", "hasDonated: "+ userIsPositiveToRating);
			// Example: at numTriggers 2 with index 0 the dialog shows and index becomes 2, so it
			// shows again at 4 and not after that. Once the user has donated it never shows.
			boolean showDonation = 
					
					// if the user has not donated and no donation dialog was shown yet, show it from the second trigger on
				    (userIsPositiveToRating == false && numTriggers > 1 && lastDonationIndex == 0)
				    
				    // or show it again two triggers after the first donation dialog
					|| (userIsPositiveToRating == false && lastDonationIndex == numTriggers-2);
			
			if (showDonation) {
					
					final String rate_triggered_via = prefs.getString("rate-condition-met-via", "null"); 
					Analytics.getInstance().subscribe("donate_popup", "show_dialog", rate_triggered_via);
					
					int donationTitle;
					
					// DonateActivity calls the same method, so the popup and the donate screen use
					// one group.
					boolean showVersionA = DonateActivity.getTestGroup().equals("A");
					String donationText = "";
					// Show different texts depending on A/B test group
					if (showVersionA) {
						donationTitle = R.string.donation_popup_title_A;
						donationText = context.getString(R.string.donation_popup_message_A);
					} else {
						donationTitle = R.string.donation_popup_title_B;
						donationText = context.getString(R.string.donation_popup_message_B_1);
						// The total is in seconds and integer division truncates, so 39599 s gives
						// 10 h and the hours part needs at least 39600 s.
						long fulltime_hours = FactManager.getInstance(context).getTotalOffTimeTaken()/3600;
						// Only show if a minimum is reached
						if (fulltime_hours > 10) {
							// This resource must hold one format specifier that accepts a long.
							donationText += String.format(context.getString(R.string.donation_popup_message_B_2), fulltime_hours);
						}
						donationText += context.getString(R.string.donation_popup_message_B_3);
					}
					
					int donationYesResource = showVersionA ? R.string.donation_popup_yes_A : R.string.donation_popup_yes_B;
					int donationNoResource = showVersionA ? R.string.donation_popup_no_A : R.string.donation_popup_no_B;

					donationDialog = new AlertDialog.Builder(context)
					   .setTitle(donationTitle)
					   .setMessage(donationText)
					   .setPositiveButton(donationYesResource, new DonateClickListener(this, context))
							   .setNegativeButton(donationNoResource, new DismissListener(this))
					   .show();
					
					// Written only while still 0, so it keeps the trigger count at which the first
					// donation dialog was shown.
					int numTriggersNow = prefs.getInt("numTriggers", 0);
					int firstDonationIndex = prefs.getInt("firstDonationIndex", 0);
					if (firstDonationIndex == 0) {
						prefs.edit().putInt("firstDonationIndex", numTriggersNow).commit();
					}
			}
			
			else {
				// If user said not to ask again, don't
				boolean doNotAsk = AppRater.doNotAsk;
				// This return skips the reset at the end, so conditionMet stays true and
				// incrementCondition ignores all further counts. Do-not-ask blocks only the rate
				// view, not the donation dialog.
				if (doNotAsk) {
					return;
				}
				
				final String rate_triggered_via = prefs.getString("rate-condition-met-via", "null"); 
				// update Analytics that the dialog was shown because of the condition
				Analytics.getInstance().subscribe("rate_app", "show_dialog",
						rate_triggered_via);
				
				showRateDialog(view);
			}
			
			// Clearing the flag lets incrementCondition count again.
			AppRater.conditionMet = false;
		}
	}

	/** Shows the user the 'rate-this-app' view element
	 * 
	 * @param view the rate view to show
	 */
	private void showRateDialog(View view) {
		AppLog.debug("AppRater", "showRateDialog");

		// Keeping the view marks the rate view as showing for the next check() and for close().
		this.rateView = view;
		
		for (int id : new int[]{
				R.id.rate_dialog_like_button,
				R.id.rate_dialog_dont_like_button,
				R.id.rate_dialog_later_button,
				R.id.rate_dialog_close_button,
				R.id.rate_dialog_dont_ask_again_button, }) {
			// Buttons missing from the layout are skipped.
			View foundView = rateView.findViewById(id);
			// important step is to wire all the buttons to hit this rater on click
			if (foundView != null) foundView.setOnClickListener(this);
		}
		

		AlphaAnimation anim = new AlphaAnimation(0, 1);
		anim.setDuration(500);
		view.startAnimation(anim);

		view.setVisibility(View.VISIBLE);
		AppLog.debug("AppRater", "showing rate dialog");
	}

	/**
	 * close the dialog
	 */
	private void close() {
		if (null != this.rateView) {
			this.rateView.setVisibility(View.GONE);
		}
		this.rateView = null;
	}

	@Override
	public final void onClick(View v) {
		AppLog.debug("AppRater", "onClick");
		Context context = v.getContext();
		
		switch (v.getId()) {
		
		case R.id.rate_dialog_like_button: {
			logDismiss("positiv");

			// try the Play Store app first, then the browser
			final String app_name = context.getPackageName();
			String uri = "market://details?id=" + app_name;

			Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			AppLog.info("AppRater", "Attempting rate through Play Store");
			if (tryStartActivity(context, goToMarket)) {
				Analytics.getInstance().subscribe("sent-to-rate", "playstore");
				
			} else {
				AppLog.info("AppRater", "Play Store App not available, attempting rate through browser");
				uri = "http://play.google.com/store/apps/details?id="
						+ app_name;
				goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				if (tryStartActivity(context, goToMarket)) {
					Analytics.getInstance().subscribe("sent-to-rate", "browser");
					
				} else {
					Analytics.getInstance().trackError("sent-to-rate", "No playstore or browser");
					AppLog.warn("AppRater", "No Browser or Store available, could not rate the app!");
				}
			}
		}
			break;

		case R.id.rate_dialog_dont_like_button:
			logDismiss("negativ");
			context.startActivity(new Intent(context, FeedbackActivity.class));
			break;

		case R.id.rate_dialog_later_button:
			logDismiss("later");
			break;

		case R.id.rate_dialog_close_button:
			logDismiss("close");
			break;

		case R.id.rate_dialog_dont_ask_again_button:
			logDismiss("dont_ask");
			AppRater.doNotAsk = true;
			// Committed synchronously so the choice persists; the static flag stops prompts in
			// this process at once.
			prefs.edit().putBoolean("ask-no-more", true).commit();
			break;
		}
		
		// Every click, even on an id not handled above, hides the rate view.
		close();
	}

	private static void logDismiss(String item) {
		Analytics.getInstance().subscribe("rate_app", "dismiss_dialog", item);
	}
	
	/**
	 * Tries to start the provided intent but catches an exception in case the activity could not be found
	 * @param intent intent to start
	 * @return TRUE if activity was found; FALSE if no activity was found
	 */
	private static boolean tryStartActivity(Context context, Intent intent) {
		boolean couldStart = true;
		// Any Throwable, including ActivityNotFoundException, makes this return false.
		try {
			context.startActivity(intent);
		} catch (Throwable oops) {
			// any failure counts as not started
			couldStart = false;
		}
		return couldStart;
	}
}

/*
 * Full-screen lock screen shown while a profile runs, built around the selected profile's exit
 * mode. onCreate uses that mode to pick the stop instructions, size the app list fragment and
 * configure a LongPressListener, and it fills the time texts once. Every touch reaches
 * onTouchEvent, which forwards it to that listener through the gesture detector. onResume starts a
 * ProfileEndTimer that refreshes the time texts through updateTimeLeft and stops the profile when
 * the end passes; onPause cancels it. Ten taps on the force-stop button open a PIN dialog handled
 * by PinClickListener.
 */
package com.oblatia.rp1.view.block;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblatia.rp1.R;
import com.oblatia.rp1.analytics.Analytics;
import com.oblatia.rp1.core.blocker.BlockerListener;
import com.oblatia.rp1.core.blocker.BlockerService;
import com.oblatia.rp1.core.ctx.GlobalContext;
import com.oblatia.rp1.core.profile.ExitMode;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.CommonUtils;
import com.oblatia.rp1.core.util.font.FontManager;
import com.oblatia.rp1.core.util.font.FontStyle;
import com.oblatia.rp1.view.BaseFragmentActivity;
import com.oblatia.rp1.view.info.AppListFragment;
import com.oblatia.rp1.view.info.ContactListFragment;

/**
 * This is the activity which is displayed when a profile is active
 * 
 * It blocks the back press and hooks a long press listener to show the stop profile dialog 
 *
 */
public class BlockActivity extends BaseFragmentActivity implements BlockerListener {

	private static final String TAG = "BlockActivity";

	private TextView runningUntilText;

	private TextView timeLeftText;

	private RelativeLayout blockLayout;

	private GestureDetector gestureDetector;

	private CountDownTimer countDownTimer;
	
	/**
	 * Counts force-stop taps for the life of the activity. It is reset only when the tenth tap
	 * opens the PIN dialog.
	 */
	private int forceStopClicks = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.block);

		TextView statement = (TextView) findViewById(R.id.block_Statement_Text);
		TextView stopProfileInstructions = (TextView) findViewById(R.id.block_StopProfileInstructionsText);
		TextView profileName = (TextView) findViewById(R.id.block_ProfileName_Text);
		TextView countdownView = (TextView) findViewById(R.id.block_CountDownProfileEnd_Text);
		runningUntilText = (TextView) findViewById(R.id.block_running_until_text);
		timeLeftText = (TextView) findViewById(R.id.block_time_left_text);

		blockLayout = (RelativeLayout) findViewById(R.id.block_Layout);

		// The exit mode read here drives the stop label, the app list argument and the long-press
		// behaviour below. A null mode would make the switch throw NullPointerException.
		Profile selectedProfile = ProfileProvider.getInstance().getSelectedProfile();
		ExitMode mode = selectedProfile.getExitMode();

		FontManager.applyFont(statement, FontStyle.Regular);
		FontManager.applyFont(runningUntilText, FontStyle.Regular);
		FontManager.applyFont(stopProfileInstructions, FontStyle.Regular);
		FontManager.applyFont(countdownView, FontStyle.Regular);
		FontManager.applyFont(profileName, FontStyle.Regular);

		long activeEnd = ProfileProvider.getActiveEnd();

		// Fills the time texts before any ProfileEndTimer exists, because that timer is only
		// created in onResume.
		updateTimeLeft(activeEnd);
		
		int stopLabelId; 
		switch (mode) {
		case LONG_PRESS:
			stopLabelId = R.string.block_bottom_stop_label_longpress;
			break;
		case CABLE_AND_LONG_PRESS:
			stopLabelId = R.string.block_bottom_stop_label_cable;
			break;
		case ONE_MIN_DELAY:
			stopLabelId = R.string.block_bottom_stop_label_1_min_delay;
			break;
		case NO_EXIT:
			stopLabelId = R.string.block_bottom_stop_label_none;
			break;
		// Any mode not listed above gets the same label as LONG_PRESS.
		default:
			stopLabelId = R.string.block_bottom_stop_label_longpress;
		}
		
		stopProfileInstructions.setText(getString(stopLabelId));
		
		profileName.setText(String.format(getString(R.string.block_ProfileName_Text), selectedProfile.getName()));

		ContactListFragment contactList = new ContactListFragment(2);
		AppListFragment appList = new AppListFragment(mode == ExitMode.LONG_PRESS ? 2 : 6);

		getSupportFragmentManager()
			.beginTransaction()
			.add(R.id.block_app_info, appList)
			.add(R.id.block_contacts_info, contactList)
			.commit();
		
		// The detector only sees events that onTouchEvent passes to it. countdownView is handed
		// over so the ONE_MIN_DELAY countdown can draw into it.
		gestureDetector = new GestureDetector(this, new LongPressListener(this, mode, countdownView));
		
		// Registers this activity as BlockerService's BlockerListener, which is how onAppBlocked
		// below gets its package names.
		BlockerService.setListener(this);
		
	}
	
	@Override
	public final void onAppBlocked(String packageName) {
		BlockNotifier.notifyBlock(this, packageName);
	}

	@Override
	public void onBackPressed() { 
		// do nothing, back is disabled during a profile...
		AppLog.debug(TAG, "back press blocked...");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.getInstance().subscribe("Block");
		
		long activeEnd = ProfileProvider.getActiveEnd();
		AppLog.debug(TAG, "onResume");
		// The remaining time is recomputed from the stored end on every resume, so the countdown
		// stays right after a pause. For example, with the end 90 s away the timer ticks about
		// every 10 s and finishes after 90 s. If the end has already passed, the duration is
		// negative and Android's CountDownTimer finishes at once, stopping the profile.
		countDownTimer = new ProfileEndTimer(this, activeEnd - System.currentTimeMillis(), 10000, activeEnd);
		countDownTimer.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppLog.debug(TAG, "onPause");
		// Cancelling keeps a paused screen from updating views or stopping the profile. onResume
		// always builds a fresh timer.
		countDownTimer.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.debug(TAG, "onDestroy");
	}

	public void onClickInfoButton(View v) {
		// The dialog is rebuilt on each tap from the profile that is currently selected.
		Dialog blockDialog = new BlockInfoDialog(this).createDialog(ProfileProvider.getInstance().getSelectedProfile());
		blockDialog.show();
	}
	
	public void onClickForceStopButton(View v) {
		forceStopClicks++;
		AppLog.debug(TAG, "onClickForceStopButton, clicks: " + forceStopClicks);
		// Tap 5 shows a warning and tap 10 opens the PIN dialog and resets the count. Counting
		// then starts again, so tap 15 in total warns again.
		if (forceStopClicks == 5) {
			Toast.makeText(this, getString(R.string.block_force_stop_warn), Toast.LENGTH_LONG).show();
		} else if (forceStopClicks == 10) {
			forceStopClicks = 0;
			
			Dialog d = new Dialog(this);
			d.setCancelable(true);
			
			d.requestWindowFeature(Window.FEATURE_NO_TITLE);
			d.setContentView(R.layout.force_stop_dialog);
			
			View cancel = d.findViewById(R.id.force_stop_cancel);
			cancel.setOnClickListener(new DismissClickListener(this, d));
			
			View stop = d.findViewById(R.id.force_stop_stop);
			// The stop button checks the typed PIN and, if it is accepted, stops the profile.
			stop.setOnClickListener(new PinClickListener(this, d));

			d.show();
		}
	}
	
	public void onButtonHome(View v) {
		GlobalContext.goHome();
	}
	
	public void onButtonCall(View v) {
		Intent i = new Intent(Intent.ACTION_DIAL);
		// Without FLAG_ACTIVITY_NEW_TASK, the dialer would start in this activity's task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	/**
	 * Called from onCreate and from every ProfileEndTimer tick. A negative remaining time shows
	 * dashes. Less than 60000 ms, for example 45000, shows a fixed text. Otherwise the hour and
	 * minute parts are taken from activeEnd through CommonUtils.getUtcHour and getUtcMinute, each
	 * followed by its unit label.
	 */
	void updateTimeLeft(long activeEnd) {
		long left = activeEnd - System.currentTimeMillis();
		
		if (left < 0) {
			runningUntilText.setText("-");
			timeLeftText.setText("-");
		} else {
			runningUntilText.setText(
					getString(R.string.block_running_until, CommonUtils.formatTimeLocalized(activeEnd, this)));
			
			if (left < 60000L) {
				timeLeftText.setText(R.string.block_less_than_min); 
			} else {
				timeLeftText.setText(
					getString(
							R.string.block_time_left, 
							CommonUtils.getUtcHour(activeEnd) + getString(R.string.block_label_hour),
							CommonUtils.getUtcMinute(activeEnd)	+ getString(R.string.block_label_minute)));
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Action 0 is ACTION_DOWN and 1 is ACTION_UP. The background shows the feedback colour
		// while a finger is down and turns black on release; other actions leave the colour as it
		// is. Every event still goes to the detector, and its result is returned.
		if (e.getAction() == 0) {
			blockLayout.setBackgroundColor(getResources().getColor(R.color.block_feedback));
		} else if (e.getAction() == 1) {
			blockLayout.setBackgroundColor(getResources().getColor(R.color.black));
		}
		return gestureDetector.onTouchEvent(e);
	}

}

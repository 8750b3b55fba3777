/*
 * Acts on long presses on the block screen, using the exit mode fixed at construction. LONG_PRESS
 * opens the stop confirmation at once. CABLE_AND_LONG_PRESS does the same only while the
 * UsbConnected flag in AppPreferences is set. ONE_MIN_DELAY starts a DelayCountdownTimer. The
 * activity, countdownView and countdownRunning fields are package-visible so that timer can use
 * them.
 */
package com.oblatia.rp1.view.block;

import android.app.AlertDialog;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.profile.ExitMode;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.util.AppPreferences;
import com.oblatia.rp1.core.util.BooleanSetting;

final class LongPressListener extends GestureDetector.SimpleOnGestureListener {

	final BlockActivity activity;
	final TextView countdownView;
	private ExitMode mode;
	/**
	 * Written by DelayCountdownTimer. While it is true, further long presses do not start another
	 * countdown.
	 */
	boolean countdownRunning;

	LongPressListener(BlockActivity activity, ExitMode mode, TextView countdownView) {
		this.activity = activity;
		this.mode = mode;
		this.countdownView = countdownView;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
		AppLog.debug("BlockActivity", "long press...");

		switch (mode) {
		case LONG_PRESS:
			// The dialog is not cancelable, so the back key cannot close it and the user must pick
			// a button.
			new AlertDialog.Builder(activity)
				.setMessage(R.string.block_dialog_question)
				.setPositiveButton(R.string.block_dialog_positive, new ConfirmClickListener(activity))
				.setNegativeButton(R.string.block_dialog_negative, new CancelClickListener(activity))
				.setCancelable(false)
				.show();
			break;

		case CABLE_AND_LONG_PRESS:
			AppPreferences prefs = new AppPreferences();
			// The flag is read at the moment of the press. When it is false, the press is ignored
			// without feedback.
			if (prefs.getFlag(BooleanSetting.UsbConnected)) {
				new AlertDialog.Builder(activity)
					.setMessage(R.string.block_dialog_question)
					.setPositiveButton(R.string.block_dialog_positive, new ConfirmClickListener(activity))
					.setNegativeButton(R.string.block_dialog_negative, new CancelClickListener(activity))
					.setCancelable(false)
					.show();
			}
			break;

		case ONE_MIN_DELAY:
			if (!countdownRunning) {
				// The resource is in seconds, so it is multiplied by 1000 and 5 ms are added. For
				// example, a value of 60 gives 60005 ms, and the first tick shows 60.
				int delayDuration = 1000*activity.getResources().getInteger(R.integer.profileResistence_1MinDelay_valueInSec)+5;
				new DelayCountdownTimer(this, delayDuration, 1000).start();
			}
			break;
		
		default:
			break;
		}
		

	}

}

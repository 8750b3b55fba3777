/*
 * Countdown for ReminderManager: ticks are only logged. At the end it shows the reminder toast and
 * calls restart, which clears stopped and paused and starts the timer again, so the reminder
 * repeats every interval until stop is called.
 */
package com.oblatia.rp1.view.reminder;

import android.os.CountDownTimer;

import com.oblatia.rp1.core.util.AppLog;

final class ReminderTimer extends CountDownTimer {
	private ReminderManager owner;

	ReminderTimer(ReminderManager owner, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.owner = owner;
	}
	
	@Override
	public final void onTick(long millisUntilFinished) {
		AppLog.verbose(ReminderManager.TAG, "running timer, still " + millisUntilFinished);
	}

	@Override
	public final void onFinish() {
		this.owner.showReminderToast();
		this.owner.restart();
	}
}

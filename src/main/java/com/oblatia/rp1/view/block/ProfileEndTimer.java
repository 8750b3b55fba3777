/*
 * Counts down to the profile's end for BlockActivity. Each tick calls updateTimeLeft with the
 * fixed end time, and when it finishes it stops the profile and passes the result to
 * EventListActivity.openEventList.
 */
package com.oblatia.rp1.view.block;

import android.os.CountDownTimer;

import com.oblatia.rp1.core.profile.ProfileManager;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.view.event.EventListActivity;

final class ProfileEndTimer extends CountDownTimer {
	
	private BlockActivity activity;
	private long endTime;
	
	ProfileEndTimer(BlockActivity activity, long millisInFuture, long countDownInterval, long endTime) {
		// The countDownInterval argument is ignored; ticks always come every 10000 ms.
		super(millisInFuture, 10000);
		this.activity = activity;
		this.endTime = endTime;
	}
	
	@Override
	public final void onTick(long millisUntilFinished) {
		activity.updateTimeLeft(endTime);
	}

	@Override
	public final void onFinish() {
		AppLog.warn("BlockActivity", "Forcing profile stop");

		EventListActivity.openEventList(ProfileManager.getInstance().stopProfile(false));	
		
	}
}

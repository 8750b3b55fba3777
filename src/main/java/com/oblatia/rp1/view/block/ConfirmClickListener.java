/*
 * Positive button of the stop confirmation dialog shown by LongPressListener and
 * DelayCountdownTimer. It cancels the selected profile's calendar and manual schedules, stops the
 * profile, and passes stopProfile's result to EventListActivity.openEventList.
 */
package com.oblatia.rp1.view.block;

import android.content.DialogInterface;

import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileManager;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.schedule.ProfileScheduler;
import com.oblatia.rp1.view.event.EventListActivity;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

	private BlockActivity activity;

	ConfirmClickListener(BlockActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Profile profile = ProfileProvider.getInstance().getSelectedProfile(); 
		ProfileScheduler scheduler = ProfileScheduler.getInstance(activity);
		// The profile is read when the button is clicked. Its schedules are cancelled before it is
		// stopped.
		scheduler.cancelCalendarEvent(profile.getId());
		scheduler.cancelManual(profile.getId());
		EventListActivity.openEventList(ProfileManager.getInstance().stopProfile(false));
	}

}

/*
 * Positive-button handler for the notification-access dialog that opens the system notification
 * settings, using the MainFragment context reached through the owning ProfileStartListener.
 */
package com.oblatia.rp1.view.main.habitlab;

import android.content.DialogInterface;

import com.oblatia.rp1.core.notification.NotificationState;

final class GrantNotificationsListener implements DialogInterface.OnClickListener {
	private ProfileStartListener owner;

	GrantNotificationsListener(ProfileStartListener holder) {
		super();
		this.owner = holder;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		// This leaves AskNotifications in the pending set and does not call showConfirmations, so
		// this click starts no profile; the knob range has to be set again afterwards.
		NotificationState.openNotificationSettings(this.owner.fragment.activity);
	}
}

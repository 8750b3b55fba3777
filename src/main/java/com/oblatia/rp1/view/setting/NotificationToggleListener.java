package com.oblatia.rp1.view.setting;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.oblatia.rp1.core.notification.NotificationState;

/**
 * Listen for checkbox changes for notification settings.
 */
final class NotificationToggleListener implements View.OnClickListener {


	private Activity activity;

	private SettingActivity settingActivity;

	NotificationToggleListener(SettingActivity settingActivity, Activity activity){
		this.settingActivity = settingActivity;
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		// only turn on always on stuff if user activated it
		// via the on-off-switch and if user has allowed app to access
		// notifications
		final boolean enabled = settingActivity.offNotificationSwitch.isChecked() && NotificationState.isListenerEnabled(activity);

		// The flag is on only if the switch is checked and notification access is granted.
		// Otherwise the checkbox is reset to unchecked.
		settingActivity.profile.setAlwaysOn(enabled);
		((CheckBox) v).setChecked(enabled);

		settingActivity.profileManager.updateProfile(settingActivity.profile);
	}
}

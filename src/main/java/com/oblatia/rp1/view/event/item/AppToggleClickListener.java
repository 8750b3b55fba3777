/*
 * Handles the "add app" checkbox in the blocked-app dialog. CheckBox has already flipped its
 * checked state when onClick runs. A checked box therefore adds the app to the currently selected
 * profile's blocked apps, and an unchecked one removes it. Each case is followed by a toast naming
 * the app and profileName.
 */
package com.oblatia.rp1.view.event.item;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.apps.AppInfo;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;

/**
 * click listener for blocked apps list toggle
 */
final class AppToggleClickListener implements View.OnClickListener {

	private BlockedAppItem item;
	private CheckBox checkBox;
	/**
	 * Captured when the dialog opened, while the profile itself is looked up again at every click.
	 */
	private String profileName;

	AppToggleClickListener(BlockedAppItem item, CheckBox checkbox,
			String profileName) {
		this.item = item;
		this.checkBox = checkbox;
		this.profileName = profileName;
	}

	@Override
	public final void onClick(View v) {

		// Built from the package name and the label chosen in BlockedAppItem, which may be the
		// unknown-data placeholder.
		AppInfo appInfo = AppInfo.create(item.event3.getPkgName(),
				item.appName);
		ProfileProvider provider = ProfileProvider.getInstance();
		Profile profile = provider.getSelectedProfile();

		if (checkBox.isChecked()) {
			provider.addBlockedApp(
					profile,
					appInfo);

			Toast.makeText(
					item.context,
					String.format(item.context
							.getString(R.string.event_add_to_list),
							item.appName, profileName),
					Toast.LENGTH_SHORT).show();
		} else {
			provider.removeBlockedApp(
					profile,
					appInfo);

			Toast.makeText(
					item.context,
					String.format(item.context
							.getString(R.string.event_remove_from_list),
							item.appName, profileName),
					Toast.LENGTH_SHORT).show();
		}
	}
}

package com.oblatia.rp1.view.setting;

import android.app.Activity;
import android.content.DialogInterface;

import com.oblatia.rp1.core.profile.ProfileProvider;

/**
 * Deletes the selected profile and goes back when the dialog's button was pressed.
 */
final class ExitDialogListener implements DialogInterface.OnClickListener {

	private Activity activity;

	ExitDialogListener(Activity activity){
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dlg, final int which) {
		// Deletes the provider's selected profile, not a profile passed in. Afterwards the
		// activity navigates back.
		final ProfileProvider pm = ProfileProvider.getInstance();
		pm.deleteProfile(pm.getSelectedProfile());
		activity.onBackPressed();
	}
}

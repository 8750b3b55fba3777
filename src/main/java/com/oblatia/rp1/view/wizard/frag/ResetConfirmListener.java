/*
 * Dialog button listener that applies the profile type captured when the dialog was built, using
 * the fragment held by the click listener that opened it.
 */
package com.oblatia.rp1.view.wizard.frag;

import android.content.DialogInterface;

import com.oblatia.rp1.core.profile.ProfileType;

final class ResetConfirmListener implements DialogInterface.OnClickListener {

	private ProfileItemClickListener listener;
	private ProfileType profileType;

	ResetConfirmListener(ProfileItemClickListener listener, ProfileType type) {
		this.listener = listener;
		this.profileType = type;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		WizardProfileListFragment.applyProfileType(listener.fragment, profileType);
	}

}

/*
 * Opens the autoreply settings screen for the profile on the wizard's contact page, passing that
 * profile's id under the "profileId" extra.
 */
package com.oblatia.rp1.view.wizard.frag;

import android.content.Intent;
import android.view.View;

import com.oblatia.rp1.view.setting.SettingAutoreplyActivity;

final class AutoreplySettingsClickListener implements View.OnClickListener {

	private WizardContactFragment fragment;

	AutoreplySettingsClickListener(final WizardContactFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		// The profile is read when the click happens, so the id is the one the page holds at that
		// moment.
		fragment.startActivity(new Intent(fragment.getActivity(), SettingAutoreplyActivity.class).putExtra("profileId", fragment.getProfile().getId()));
	}

}

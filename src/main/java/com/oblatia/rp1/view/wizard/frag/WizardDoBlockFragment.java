/*
 * Wizard page asking whether the profile blocks both calls and messages. onResume shows the two
 * block flags on a yes/no radio pair. A click writes the choice to both flags, saves the profile
 * and tells the navigator whether to skip the next page. setNavigator must be called before the
 * page resumes or is clicked, because both paths use the navigator.
 */
package com.oblatia.rp1.view.wizard.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.view.wizard.WizardFragment;
import com.oblatia.rp1.view.wizard.WizardNavigator;

public final class WizardDoBlockFragment extends WizardFragment implements View.OnClickListener {

	private RadioButton yesRadio;
	private RadioButton noRadio;
	private WizardNavigator callback;

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(
				R.layout.wizard_profile_edit_doblock, container, false);
		yesRadio = (RadioButton) result.findViewById(R.id.wizard_profile_edit_doesblock_yes);
		noRadio = (RadioButton) result.findViewById(R.id.wizard_profile_edit_doesblock_no);
		yesRadio.setOnClickListener(this);
		noRadio.setOnClickListener(this);		
		return result;
	}

	@Override
	public final void onResume() {
		super.onResume();

		Profile profile = getProfile();
		// Both flags true checks yes and both false checks no. A mixed state, for example calls
		// blocked but messages allowed, checks neither radio and locks proceeding until the user
		// picks one.
		if (profile.getBlockFlags().getBlockCalls() && profile.getBlockFlags().getBlockMessages()) {
			yesRadio.setChecked(true);
			noRadio.setChecked(false);
		} else if (!profile.getBlockFlags().getBlockCalls() && !profile.getBlockFlags().getBlockMessages()) {
			yesRadio.setChecked(false);
			noRadio.setChecked(true);
		} else {
			callback.lockProceed();
		}
		
	}
	
	// ---- CALLBACKS ---------- ---------- ---------- ---------- ----------
	
	@Override
	public final void onClick(View v) {
		
		boolean isYesClicked = v == yesRadio;
		Profile profile = getProfile();
		
		// Choosing no skips the next page; choosing yes keeps it.
		callback.skipNext(!isYesClicked);
		profile.getBlockFlags().setBlockCalls(isYesClicked);
		profile.getBlockFlags().setBlockMessages(isYesClicked);

		// The profile is saved before proceeding is unlocked and the activity refreshes its
		// profile.
		ProfileProvider.getInstance().updateProfile(profile);
		
		callback.unlockProceed();
		activity.refreshProfile();
	}

	@Override
	public final void setNavigator(WizardNavigator wcallback) {
		this.callback = wcallback;
	}

}

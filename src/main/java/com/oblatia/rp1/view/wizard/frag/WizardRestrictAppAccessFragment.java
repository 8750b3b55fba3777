/*
 * Wizard page asking whether app access is restricted for the profile. onResume shows the locked
 * flag on a yes/no pair and fills the description with the profile name. A click stores the
 * choice, sets a matching exit mode, saves the profile and its blocked apps, and tells the
 * navigator whether to skip the next page.
 */
package com.oblatia.rp1.view.wizard.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.profile.ExitMode;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.view.wizard.WizardNavigator;
import com.oblatia.rp1.view.wizard.WizardFragment;

public final class WizardRestrictAppAccessFragment extends WizardFragment implements View.OnClickListener {

	private RadioButton yesRadio;
	private RadioButton noRadio;
	private WizardNavigator callback;
	private TextView descriptionText;

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(
				R.layout.wizard_profile_edit_dorestrictappaccess, container, false);
		yesRadio = (RadioButton) result.findViewById(R.id.wizard_profile_edit_doesrestrictappaccess_yes);
		noRadio = (RadioButton) result.findViewById(R.id.wizard_profile_edit_doesrestrictappaccess_no);
		yesRadio.setOnClickListener(this);
		noRadio.setOnClickListener(this);		

		descriptionText = (TextView) result.findViewById(R.id.wizard_doesrestrictappaccess_description);
		
		return result;
	}

	@Override
	public final void onResume() {
		super.onResume();

		Profile profile = getProfile();

		boolean isLocked = profile.getLocked();
		yesRadio.setChecked(isLocked);
		noRadio.setChecked(!isLocked);
		
		// An unlocked profile skips the following page even before any click.
		if(!isLocked) {
			callback.skipNext(true);
		}
		
		descriptionText.setText(String.format(
				getResources().getString(R.string.wizard_doesrestrictappaccess_description), 
				profile.getName()));
	}
	
	// ---- CALLBACKS ---------- ---------- ---------- ---------- ----------
	
	@Override
	public final void setNavigator(WizardNavigator wcallback) {
		this.callback = wcallback;
	}

	@Override
	public final void onClick(View v) {
		
		boolean isYes = v == yesRadio;
		Profile profile = getProfile();
		
		// Yes keeps the next page, and no skips it.
		callback.skipNext(!isYes);
		profile.setLocked(isYes);
		profile.setExitMode(isYes ? ExitMode.ONE_MIN_DELAY : ExitMode.LONG_PRESS);
		
		// Both the profile and its blocked apps are saved before proceeding is unlocked.
		ProfileProvider.getInstance().updateProfile(profile);
		ProfileProvider.getInstance().saveBlockedApps(profile);
		
		callback.unlockProceed();
		// Only choosing yes shows the confirmation toast.
		if(isYes) {
			Toast.makeText(activity, getString(R.string.wizard_hurdle_set), Toast.LENGTH_SHORT).show();	
		}
		activity.refreshProfile();
	}

}

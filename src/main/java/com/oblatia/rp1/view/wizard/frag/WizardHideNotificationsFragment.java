/*
 * Wizard page asking whether notifications are hidden for the current profile, a state read
 * through isSyncBlocked. When a click differs from the stored state, it updates the disable-sync,
 * auto-switch and always-on settings and saves the profile. On API 18 and up, choosing yes needs
 * the notification listener permission, so the page may show the permission dialog instead.
 * onActivityResult and onResume check that permission again.
 */
package com.oblatia.rp1.view.wizard.frag;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.notification.NotificationState;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.view.wizard.WizardFragment;

/**
 * Asks whether notifications should be hidden. The notification listener
 * permission is only checked on API 18 and up.
 */
public final class WizardHideNotificationsFragment extends WizardFragment implements View.OnClickListener {

    private static String TAG2 = "WizardProfileEditDoHideNotifications";
    
	private RadioButton yesRadio;
	private RadioButton noRadio;
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.wizard_profile_edit_dohidenotifications, container, false);
		yesRadio = (RadioButton) result.findViewById(R.id.wizard_profile_edit_dohidenotif_yes);
		noRadio = (RadioButton) result.findViewById(R.id.wizard_profile_edit_dohidenotif_no);
		yesRadio.setOnClickListener(this);
		noRadio.setOnClickListener(this);		
		return result;
	}
	
	// -- LISTENERS --------------------------------------------------

	@Override
	public final void onClick(View v) {
		boolean isYesClicked = v == yesRadio;
		
		AppLog.debug(TAG2, "setHideNotifs");
		Profile profile = getProfile();
		// Clicking the answer that is already selected changes nothing and saves nothing.
		if (profile.isSyncBlocked() == isYesClicked) {
			AppLog.verbose(TAG2, "same state as before, do nothing");
		} else {
			if(isYesClicked) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {					
					// Without the permission only the dialog is shown, and the profile is saved
					// below with its settings unchanged.
					if(!NotificationState.isListenerEnabled(activity)) {
						NotificationState.showPermissionDialog(activity);
					} else {
						profile.setAlwaysOn(true);
						setHideNotifications(false);
						activity.refreshProfile();
					}
				} else {
					// Below API 18 no permission is checked: sync is disabled, auto-switch is
					// turned on and a toast is shown.
					setHideNotifications(true);
					activity.refreshProfile();
				}
			} else {
				// Choosing no clears disable-sync, auto-switch and always-on together.
				profile.getBlockFlags().setDisableSync(false);
				profile.setAutoSwitch(false);
                profile.setAlwaysOn(false);
			}
			ProfileProvider.getInstance().updateProfile(profile);
			activity.refreshProfile();
		}
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code goes straight to the superclass.
		if(requestCode == 101) {
			boolean success = NotificationState.isListenerEnabled(getActivity());
			if (success) {
				Profile profile = getProfile();
				profile.setAlwaysOn(true);
				ProfileProvider.getInstance().updateProfile(profile);
			}
			// If the permission was granted, always-on is set and saved first. Then
			// setHideNotifications gets the negated check result, so a refusal sets disable-sync
			// and auto-switch and shows the toast.
			setHideNotifications(!success);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// ---- INTERNAL ---------- ---------- ---------- ---------- ----------
	
	private void setHideNotifications(boolean status) {
		// Writes the same status to disable-sync and auto-switch and saves the profile; only a
		// true status shows the toast.
		Profile profile = getProfile();
		profile.getBlockFlags().setDisableSync(status);
		profile.setAutoSwitch(status);
		ProfileProvider.getInstance().updateProfile(profile);
		if(status) {
			Toast.makeText(activity, getString(R.string.wizard_mobiledata_disabled), Toast.LENGTH_LONG).show();
		}
	}

	
	// ---- LIFECYCLE ---------- ---------- ---------- ---------- ----------
	
	/**
	 * Checks the notification listener permission each time the page is resumed.
	 */
	@Override
	public final void onResume() {
        super.onResume();
        boolean isEnabled = getProfile().isSyncBlocked();
        yesRadio.setChecked(isEnabled);
        noRadio.setChecked(!isEnabled);
        
        // If the profile hides notifications but the listener permission is missing on API 18 or
        // later, the dialog is shown again on every resume.
        if (isEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !NotificationState.isListenerEnabled(activity)) {
            NotificationState.showPermissionDialog(activity);
        }
	}
	
}

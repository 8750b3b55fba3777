/*
 * Summary page for the current profile. onResume writes the profile name, the info text of the
 * activity's chosen profile type, and four on/off lines. Each line takes index 0 of its two-entry
 * string array when the feature is on and index 1 when it is off.
 */
package com.oblatia.rp1.view.wizard.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.profile.BlockingMode;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.view.wizard.WizardFragment;

public final class WizardProfileDetailFragment extends WizardFragment {

	/**
	 * Each array holds the on string at index 0 and the off string at index 1; onResume relies on
	 * that order.
	 */
	private int[] appAccessStrings = {
			R.string.wizard_profile_list_detail_info_appaccess_on,
			R.string.wizard_profile_list_detail_info_appaccess_off
	};

	private int[] autoreplyStrings = {
			R.string.wizard_profile_list_detail_info_autoreply_on,
			R.string.wizard_profile_list_detail_info_autoreply_off
	};

	private int[] blockingStrings = {
			R.string.wizard_profile_list_detail_info_blocking_on,
			R.string.wizard_profile_list_detail_info_blocking_off
	};

	private int[] notifStrings = {
			R.string.wizard_profile_list_detail_info_notif_on,
			R.string.wizard_profile_list_detail_info_notif_off
	};

	private TextView profileNameText;
	private TextView profileInfoText;
	private TextView notifText;
	private TextView blockingText;
	private TextView autoreplyText;
	private TextView appAccessText;

	public WizardProfileDetailFragment() {
		super();
	}

	// ---- LIFECYCLE ---------- ---------- ---------- ---------- ----------

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(
				R.layout.wizard_profile_list_detail, container, false);

		profileNameText = (TextView) result.findViewById(R.id.wizard_profile_list_detail_profilename);
		profileInfoText = (TextView) result.findViewById(R.id.wizard_profile_list_detail_profileinfo);
		notifText = (TextView) result.findViewById(R.id.wizard_profile_list_detail_info_notif);
		blockingText = (TextView) result.findViewById(R.id.wizard_profile_list_detail_info_blocking);
		autoreplyText = (TextView) result.findViewById(R.id.wizard_profile_list_detail_info_autoreply);
		appAccessText = (TextView) result.findViewById(R.id.wizard_profile_list_detail_info_appaccess);

		return result;
	}

	@Override
	public final void onResume() {
		Profile profile = getProfile();

		profileNameText.setText(profile.getName());
		profileInfoText.setText(activity.getProfileType().infoResId);

		boolean isNotifBlocked = profile.isSyncBlocked();
		notifText.setText(notifStrings[isNotifBlocked ? 0 : 1]);

		// Blocking counts as on only when both calls and messages are blocked. For example, calls
		// blocked with messages allowed selects the off string at index 1.
		boolean isCallBlocked = profile.getBlockFlags().getBlockCalls() && profile.getBlockFlags().getBlockMessages();
		blockingText.setText(blockingStrings[isCallBlocked ? 0 : 1]);

		// Any blocking mode other than OFF counts as sending replies.
		boolean isReplySent = profile.getBlockingMode() != BlockingMode.OFF;
		autoreplyText.setText(autoreplyStrings[isReplySent ? 0 : 1]);

		// App access reads as on while the profile is locked.
		boolean isLocked = profile.getLocked();
		appAccessText.setText(appAccessStrings[isLocked ? 0 : 1]);
		
		// The texts are set before the superclass runs its own resume work.
		super.onResume();
	}

}

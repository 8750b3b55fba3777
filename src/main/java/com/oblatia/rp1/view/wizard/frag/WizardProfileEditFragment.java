/*
 * Wizard page for naming the profile. onResume fills the edit field from the profile and asks for
 * the soft keyboard. onPause writes a changed name back and saves it. isAvailable checks the typed
 * name before the wizard moves on.
 */
package com.oblatia.rp1.view.wizard.frag;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.view.wizard.WizardFragment;

public final class WizardProfileEditFragment extends WizardFragment {

	private EditText nameEdit;

	public WizardProfileEditFragment() {
		super();
	}

	// ---- LIFECYCLE ---------- ---------- ---------- ---------- ----------

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.wizard_profile_edit, container, false);
		// do not focus on edittext, but on layout
		result.findViewById(R.id.wizard_edit_top_layout).requestFocus();
		nameEdit = (EditText) result.findViewById(R.id.wizard_profile_name_edit);
		return result;
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		AppLog.debug("WIZARD", "onPause");
		Profile profile = getProfile();
		String oldName = profile.getName();
		String newName = nameEdit.getText().toString();
		// Only a different name is saved, so pausing without edits does not write the profile.
		if (!oldName.equals(newName)) {
			profile.setName(newName);
			ProfileProvider.getInstance().updateProfile(profile);
		}
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		AppLog.debug("WIZARD", "onResume");
		nameEdit.setText(getProfile().getName());

		// SHOW_IMPLICIT only requests the keyboard, and the input method may decline.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(nameEdit, InputMethodManager.SHOW_IMPLICIT);
	}
	
	// ---- INTERNAL ---------- ---------- ---------- ---------- ----------

	@Override
	protected final boolean isAvailable() {
		// Rejects an empty name and a name some profile already has, each with a short toast, and
		// returns true only otherwise. It reads the field directly, so the check covers text that
		// onPause has not saved yet.
		AppLog.debug("WIZARD", "validateContents");
		boolean result = false;
		String nameByUser = nameEdit.getText().toString();
		if (TextUtils.isEmpty(nameByUser)) {
			Toast.makeText(activity, R.string.prefs_profile_name_empty, Toast.LENGTH_SHORT).show();
		} else if (ProfileProvider.getInstance().hasProfileNamed(nameByUser)) {
			Toast.makeText(activity, R.string.prefs_profile_name_used, Toast.LENGTH_SHORT).show();
		} else {
			result = true;
		}
		return result;
	}
	
}

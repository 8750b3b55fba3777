/*
 * Handles a tap in the wizard's profile list: it highlights the row and applies the tapped profile
 * type, but first asks through a reset dialog when a different profile is already active.
 */
package com.oblatia.rp1.view.wizard.frag;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.profile.ProfileType;

final class ProfileItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * ResetConfirmListener also reads this field to apply the chosen type after the user confirms.
	 */
	final WizardProfileListFragment fragment;

	ProfileItemClickListener(WizardProfileListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemClick(AdapterView arg0, final View row, int position, long id) {
		row.setSelected(true);
		// Row positions index straight into profileTypes, so the list and the array must keep one
		// order.
		ProfileType clicked = fragment.profileTypes[position];
		ProfileType active = fragment.activity.getProfileType();
		// changing an already chosen profile needs confirmation before it is reset
		if (active != clicked && active != ProfileType.NONE) {
			new AlertDialog.Builder(fragment.activity)
					.setTitle(fragment.getString(R.string.wizard_profile_reset_title))
					.setMessage(fragment.getString(R.string.wizard_profile_reset_description))
					.setCancelable(true)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling, like the negative button, only clears the highlight, and
							// the active profile stays as it was.
							row.setSelected(false);
						}
					})
					.setPositiveButton(fragment.getString(R.string.wizard_profile_reset_button_ok_reset),
							new ResetConfirmListener(this, clicked))
					.setNegativeButton(fragment.getString(R.string.wizard_profile_reset_button_oh_no),
							new ResetCancelListener(row))
					.create()
					.show();
		} else
			WizardProfileListFragment.applyProfileType(fragment, clicked);
	}

}

/*
 * Positive-button handler for one confirmation dialog. It drops its own ConfirmType from the
 * owner's pending set and asks the owner to show the next dialog, or to start the profile once
 * none remain.
 */
package com.oblatia.rp1.view.main.habitlab;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	private ProfileStartListener owner;
	private ConfirmType type;

	ConfirmClickListener(ProfileStartListener parent, ConfirmType confirmType) {
		super();
		this.owner = parent;
		this.type = confirmType;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		// The type must be removed before showConfirmations runs, or the same dialog would be
		// chosen and shown again.
		owner.pendingDialogs.remove(type);
		owner.showConfirmations();
	}
}

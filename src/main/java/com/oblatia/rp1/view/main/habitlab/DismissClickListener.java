/*
 * Negative-button handler for the notification-access dialog. It adds Cancel to the owner's
 * pending set, so nothing more happens for the current knob range.
 */
package com.oblatia.rp1.view.main.habitlab;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	private ProfileStartListener owner;

	DismissClickListener(ProfileStartListener holder) {
		super();
		this.owner = holder;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		owner.pendingDialogs.add(ConfirmType.Cancel);
	}
}

/*
 * Negative-button handler for the conflict and persistence confirmation dialogs. It records Cancel
 * in the owning ProfileStartListener's pending set. It does not call showConfirmations, so the
 * chain stops and no profile starts until onRangeAdded clears the set.
 */
package com.oblatia.rp1.view.main.habitlab;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

	private ProfileStartListener owner;

	CancelClickListener(ProfileStartListener holder) {
		super();
		this.owner = holder;
	}
	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		owner.pendingDialogs.add(ConfirmType.Cancel);
	}
}

package com.oblatia.rp1.view.wizard.frag;

import android.content.DialogInterface;

/**
 * Negative button of the reset dialog: removes the highlight from the tapped row and leaves the
 * active profile unchanged.
 */
final class ResetCancelListener implements DialogInterface.OnClickListener {

	private ProfileItemClickListener listener;
	private int position;

	ResetCancelListener(ProfileItemClickListener listener, int position) {
		this.listener = listener;
		this.position = position;
	}

	@Override
	public final void onClick(DialogInterface arg0, int arg1) {
		listener.fragment.listView.getChildAt(position).setSelected(false);
	}

}

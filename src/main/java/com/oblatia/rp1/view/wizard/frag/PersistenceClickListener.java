/*
 * Shows the host app page's persistence dialog on click, using the host's fragment manager and
 * tag; the dialog is only set in the host's onActivityCreated.
 */
package com.oblatia.rp1.view.wizard.frag;

import android.view.View;

final class PersistenceClickListener implements View.OnClickListener {
	
	private WizardAppFragment fragment;
	
	PersistenceClickListener(final WizardAppFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		fragment.persistenceDialog.show(fragment.getFragmentManager(), fragment.getTag());
	}
	
}

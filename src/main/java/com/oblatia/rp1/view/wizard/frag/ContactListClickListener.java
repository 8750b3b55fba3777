/*
 * Opens the contact list screen from the wizard's contact page: each click starts
 * ContactListActivity, using the host fragment's activity as the context.
 */
package com.oblatia.rp1.view.wizard.frag;

import android.content.Intent;
import android.view.View;

import com.oblatia.rp1.view.contact.ContactListActivity;

final class ContactListClickListener implements View.OnClickListener {
	
	private WizardContactFragment fragment;

	ContactListClickListener(final WizardContactFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		 fragment.startActivity(new Intent(fragment.getActivity(), ContactListActivity.class));
	}

}

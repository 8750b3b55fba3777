/*
 * Opens the app list screen from the wizard's app page: each click starts AppListActivity, using
 * the host fragment's activity as the intent's context.
 */
package com.oblatia.rp1.view.wizard.frag;

import android.content.Intent;
import android.view.View;

import com.oblatia.rp1.view.app.AppListActivity;

final class AppListClickListener implements View.OnClickListener {
	
    private WizardAppFragment fragment;

    AppListClickListener(final WizardAppFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
         fragment.startActivity(new Intent(fragment.getActivity(), AppListActivity.class));
	}

}

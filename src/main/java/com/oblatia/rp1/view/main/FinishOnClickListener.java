/*
 * Click listener that finishes the given trigger activity each time its view is clicked.
 */
package com.oblatia.rp1.view.main;

import android.view.View;

final class FinishOnClickListener implements View.OnClickListener {
	private OfftimeTriggerActivity activity;

	FinishOnClickListener(OfftimeTriggerActivity analyticsActivity) {
		this.activity = analyticsActivity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}

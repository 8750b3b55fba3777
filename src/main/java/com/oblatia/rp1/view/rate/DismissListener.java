/*
 * Negative-button handler of the donation popup: reports a dismiss event with an empty label to
 * Analytics.
 */
package com.oblatia.rp1.view.rate;

import android.content.DialogInterface;

import com.oblatia.rp1.analytics.Analytics;

final class DismissListener implements DialogInterface.OnClickListener {
	
	private AppRater appRater;
	
	DismissListener(AppRater appRater) {
		this.appRater = appRater;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Analytics.getInstance().subscribe("donate_popup", "dismiss_dialog", "");
	}
}

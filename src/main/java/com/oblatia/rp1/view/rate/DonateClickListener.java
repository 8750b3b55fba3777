/*
 * Donation popup's positive button: closes the dialog, then opens DonateActivity.
 */
package com.oblatia.rp1.view.rate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.oblatia.rp1.view.billing.DonateActivity;

final class DonateClickListener implements DialogInterface.OnClickListener {
	
	private Context context;
	
	DonateClickListener(AppRater appRater, Context context) {
		this.context = context;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Without a new-task flag, the stored context must be able to start an activity directly.
		context.startActivity(new Intent(context, DonateActivity.class));
	}
}

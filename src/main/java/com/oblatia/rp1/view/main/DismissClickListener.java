/*
 * Dialog button handler that only closes the dialog it belongs to; the activity passed to the
 * constructor is not kept.
 */
package com.oblatia.rp1.view.main;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener(SchedulingActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

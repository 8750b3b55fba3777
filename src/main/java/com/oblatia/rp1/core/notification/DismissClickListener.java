/*
 * Closes the dialog when its button is pressed; the cancel button of NotificationState's
 * permission dialog uses it.
 */
package com.oblatia.rp1.core.notification;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

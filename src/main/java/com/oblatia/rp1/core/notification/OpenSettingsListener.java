/*
 * Dialog button listener that opens the notification-listener settings with the context it was
 * built with; the positive button of NotificationState's permission dialog uses it.
 */
package com.oblatia.rp1.core.notification;

import android.content.Context;
import android.content.DialogInterface;

final class OpenSettingsListener implements DialogInterface.OnClickListener {

    private Context context;

    OpenSettingsListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        NotificationState.openNotificationSettings(context);
    }
}

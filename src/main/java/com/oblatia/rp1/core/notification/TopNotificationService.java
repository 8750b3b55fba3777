/*
 * Sees every posted notification and cancels those from other apps while the selected profile is
 * always-on. Nothing is cancelled when no profile is active, when the profile is not always-on, or
 * when the notification comes from this app. From Lollipop on, notifications are removed by key;
 * before that, by package, tag and id.
 */
package com.oblatia.rp1.core.notification;

import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.oblatia.rp1.core.profile.Profile;
import com.oblatia.rp1.core.profile.ProfileProvider;
import com.oblatia.rp1.core.util.AppLog;

public class TopNotificationService extends NotificationListenerService {

    private static String TAG = "TopNotificationService";

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        AppLog.debug(TAG, "onListenerConnected");
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        AppLog.debug(TAG, "notification posted");

        if (!ProfileProvider.hasActiveProfile()) {
            AppLog.debug(TAG, "No profile active");
            return;
        }

        Profile activeProfile = ProfileProvider.getInstance().getSelectedProfile();
        String notificationsPackage = sbn.getPackageName();

        if (!activeProfile.getAlwaysOn() || notificationsPackage.equals(this.getPackageName())) {
            AppLog.debug(TAG, "notification not blocked");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cancelNotification(sbn.getKey());
        } else {
            cancelNotification(notificationsPackage, sbn.getTag(), sbn.getId());
        }
        AppLog.debug(TAG, "notification cancelled " + notificationsPackage);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        AppLog.debug(TAG, "notification removed" + " " + sbn.getPackageName());
    }
}

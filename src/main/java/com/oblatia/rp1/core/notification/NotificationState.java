/*
 * Keeps a pair of int slots, primary and secondary, whose sources can be swapped, and offers
 * static helpers for the notification-listener permission. setValues records defaults and applies
 * them, restoreSaved applies and remembers saved values, and setSwapped picks which source feeds
 * which slot; getActive and getInactive choose a slot by the swap flag. Integer.MIN_VALUE marks a
 * value as absent throughout, and such an argument leaves its slot unchanged. The static methods
 * check whether TopNotificationService is an enabled listener and open the listener settings,
 * directly or through a dialog.
 */
package com.oblatia.rp1.core.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.oblatia.rp1.R;
import com.oblatia.rp1.core.util.AppLog;

public class NotificationState {

    private int primary, secondary;
    /**
     * The arguments of the last setValues call, in call order; Integer.MIN_VALUE before any call
     * or when that argument was absent.
     */
    private int primaryDefault, secondaryDefault;
    /**
     * Values from restoreSaved. setSwapped uses them for any slot whose default is absent, or for
     * both slots when no defaults are set.
     */
    private int savedPrimary, savedSecondary;
    /**
     * hasValues is true after setValues and false after restoreSaved, and it decides whether
     * setSwapped reads defaults or saved values.
     */
    private boolean swapped, hasValues;

    public NotificationState() {
        this.swapped = false;
        this.primary = 0;
        this.secondary = 0;
        this.primaryDefault = Integer.MIN_VALUE;
        this.secondaryDefault = Integer.MIN_VALUE;
        this.savedPrimary = this.savedSecondary = 0;
        this.hasValues = false;
    }

    public static boolean isListenerEnabled(final Context context) {
        // Notification listeners exist only from API 18 on, so earlier versions report true
        // because there is no setting to check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return true;
        }
        // The secure setting lists the enabled listener components. A null value means none is
        // enabled, and a substring match on the class name counts as enabled.
        final String notificationListener = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return notificationListener != null && notificationListener.contains(TopNotificationService.class.getName());
    }

    public int getPrimary() {
        return this.primary;
    }

    public static void showPermissionDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.prefs_switch_off_notification_dialog_text)
                .setTitle(R.string.prefs_switch_off_notification_dialog_title)
                .setPositiveButton(R.string.prefs_switch_off_notification_dialog_goto, new OpenSettingsListener(context))
                .setNegativeButton(R.string.general_cancel, new DismissClickListener())
                .show();
    }

    public int getSecondary() {
        return this.secondary;
    }

    public int getActive() {
        return (this.swapped ? this.secondary : this.primary);
    }

    public int getInactive() {
        return (this.swapped ? this.primary : this.secondary);
    }

    public void setValues(int primary, int secondary) {
        this.primaryDefault = primary;
        this.secondaryDefault = secondary;
        this.hasValues = true;
        // While swapped, the arguments are stored crosswise: setValues(5, 8) sets primary 8 and
        // secondary 5.
        if (this.swapped) {
            if (secondary != Integer.MIN_VALUE) {
                this.primary = secondary;
            }
            if (primary != Integer.MIN_VALUE) {
                this.secondary = primary;
            }
        } else {
            if (primary != Integer.MIN_VALUE) {
                this.primary = primary;
            }
            if (secondary != Integer.MIN_VALUE) {
                this.secondary = secondary;
            }
        }
    }

    public static void openNotificationSettings(Context context) {
        try {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            // With an Activity, the settings screen starts for result with request code 101, so
            // that activity can react when the user returns; any other context starts it plainly.
            // A failure to start is only logged.
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, 101);
            } else {
                context.startActivity(intent);
            }
        } catch (Exception e) {
            AppLog.warnWithError("NotificationsHandler", "gotoSettings", e);
        }
    }

    public void restoreSaved(int primary, int secondary) {
        // Clearing hasValues makes later setSwapped calls use these saved values instead of older
        // defaults.
        this.hasValues = false;
        if (primary != Integer.MIN_VALUE) {
            this.savedPrimary = primary;
            this.primary = primary;
        }
        if (secondary != Integer.MIN_VALUE) {
            this.savedSecondary = secondary;
            this.secondary = secondary;
        }
    }

    public void setSwapped(boolean swapped) {
        // Only an actual change of the flag does anything. For example, after setValues(5,
        // MIN_VALUE) with nothing saved, setSwapped(true) gives primary 0 (savedPrimary, because
        // secondaryDefault is absent) and secondary 5.
        if (swapped != this.swapped) {
            this.swapped = swapped;
            if (this.hasValues) {
                if (swapped) {
                    this.primary = (this.secondaryDefault != Integer.MIN_VALUE ? this.secondaryDefault : this.savedPrimary);
                    this.secondary = (this.primaryDefault != Integer.MIN_VALUE ? this.primaryDefault : this.savedSecondary);
                    return;
                }
                this.primary = (this.primaryDefault != Integer.MIN_VALUE ? this.primaryDefault : this.savedPrimary);
                this.secondary = (this.secondaryDefault != Integer.MIN_VALUE ? this.secondaryDefault : this.savedSecondary);
                return;
            }
            // Without defaults, both slots fall back to the saved values whichever way the flag
            // went.
            this.primary = this.savedPrimary;
            this.secondary = this.savedSecondary;
        }
    }
}

/*
 * Ringer state store used from Jelly Bean on. It saves the ringer mode, ring volume and
 * vibrate-when-ringing setting and writes all three back on restore. mute silences the ringer, and
 * the notification methods mute or unmute only the notification stream.
 */
package com.oblatia.rp1.core.ringer;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import com.oblatia.rp1.core.util.AppLog;

final class JellyBeanRingerPrefs extends RingerPrefs {

    public JellyBeanRingerPrefs(Context context) {
        super(context);
        AppLog.debug(TAG, "JellyBeanRingerPrefs");
    }

    @Override
    public final void saveState() {
        AppLog.debug(TAG, "saveState");
        // commit writes synchronously, so the snapshot is stored before a following mute changes
        // the live values.
        prefs.edit()
                .putInt("ringerMode", getRingerMode())
                .putInt("ringerVol", getStreamVolume())
                .putInt("ringerVib", getVibrateWhenRinging())
                .commit();
    }

    @Override
    public final void restoreState() {
        AppLog.debug(TAG, "restoreState");
        // The volume is set before the ringer mode, so the saved mode is what remains if the
        // volume change adjusts the mode; keys that were never saved fall back to half the maximum
        // volume and -1.
        audioManager.setStreamVolume(AudioManager.STREAM_RING,
                prefs.getInt("ringerVol", maxVolume / 2), 0);
        audioManager.setRingerMode(prefs.getInt("ringerMode", -1));
        Settings.System.putInt(resolver, Settings.System.VIBRATE_WHEN_RINGING,
                prefs.getInt("ringerVib", -1));
    }

    @Override
    public final void mute() {
        AppLog.debug(TAG, "mute");
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    @Override
    public final void muteNotifications() {
        AppLog.debug(TAG, "muteNotifications");
        audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
    }

    @Override
    public final void unmuteNotifications() {
        AppLog.debug(TAG, "unmuteNotifications");
        audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
    }

    @Override
    public final int getSavedVolume() {
        return prefs.getInt("ringerVol", maxVolume / 2);
    }

    @Override
    public final boolean isSavedSilent() {
        // True only when the saved mode was vibrate; with nothing saved, the default -1 gives
        // false.
        return (prefs.getInt("ringerMode", -1) == AudioManager.RINGER_MODE_VIBRATE);
    }
}

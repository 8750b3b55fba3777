/*
 * Ringer state store used below Jelly Bean. Besides the ringer mode, ring volume and
 * vibrate-when-ringing, it saves the notification vibrate setting under the key notificatinVib.
 * restoreState writes back the mode and both vibrate settings, and the saved volume is read
 * through getSavedVolume.
 */
package com.oblatia.rp1.core.ringer;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import com.oblatia.rp1.core.util.AppLog;

final class LegacyRingerPrefs extends RingerPrefs {

    public LegacyRingerPrefs(Context context) {
        super(context);
        AppLog.debug(TAG, "StdRingerPrefs");
    }

    @Override
    public final void restoreState() {
        AppLog.debug(TAG, "restoreState");
        // Before any saveState every key is missing, and -1 is passed on as the value.
        audioManager.setRingerMode(prefs.getInt("ringerMode", -1));
        Settings.System.putInt(resolver, Settings.System.VIBRATE_WHEN_RINGING,
                prefs.getInt("ringerVib", -1));
        audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION,
                prefs.getInt("notificatinVib", -1));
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
    public final void saveState() {
        AppLog.debug(TAG, "saveState");
        // commit makes the write synchronous, so the snapshot exists before the state is changed.
        prefs.edit()
                .putInt("ringerMode", getRingerMode())
                .putInt("ringerVol", getStreamVolume())
                .putInt("notificatinVib", audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION))
                .putInt("ringerVib", getVibrateWhenRinging())
                .commit();
    }

    @Override
    public final int getSavedVolume() {
        return prefs.getInt("ringerVol", maxVolume / 2);
    }

    @Override
    public final boolean isSavedSilent() {
        // Counts as silent when the saved mode was vibrate or when vibrate-when-ringing was saved
        // as enabled (1).
        return prefs.getInt("ringerMode", -1) == AudioManager.RINGER_MODE_VIBRATE
                || prefs.getInt("ringerVib", -1) == 1;
    }
}

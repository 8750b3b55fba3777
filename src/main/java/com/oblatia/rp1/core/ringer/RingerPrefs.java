/*
 * Base for saving the device ringer state to private preferences, restoring it and muting.
 * getInstance picks JellyBeanRingerPrefs from API 16 on and LegacyRingerPrefs before that, and
 * keeps that one instance. Subclasses share the audio manager, content resolver, preferences and
 * ring-stream maximum set up here. restoreState reads what saveState stored and falls back to
 * defaults when nothing was saved.
 */
package com.oblatia.rp1.core.ringer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;

public abstract class RingerPrefs {
    private static RingerPrefs instance = null;

    public static String TAG = "RingerPrefs";

    /**
     * The ring stream's maximum, read once. Half of it in integer division (7 gives 3) is the
     * fallback for the saved volume.
     */
    protected final int maxVolume;
    protected ContentResolver resolver;
    protected SharedPreferences prefs;
    protected AudioManager audioManager;

    /**
     * The context of the first call builds the instance, and later calls return it unchanged.
     */
    public static RingerPrefs getInstance(Context context) {
        if (instance == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                instance = new JellyBeanRingerPrefs(context);
            } else {
                instance = new LegacyRingerPrefs(context);
            }
        }
        return instance;
    }

    public RingerPrefs(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        prefs = context.getSharedPreferences("masterslaveringprefs", Context.MODE_PRIVATE);
        resolver = context.getContentResolver();
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
    }

    public abstract void saveState();
    public abstract void restoreState();
    public abstract void muteNotifications();
    public abstract void unmuteNotifications();
    public abstract void mute();
    public abstract int getSavedVolume();
    public abstract boolean isSavedSilent();

    /**
     * @return usually one of the following constants:
     * AudioManager.RINGER_MODE_NORMAL
     * AudioManager.RINGER_MODE_SILENT
     * AudioManager.RINGER_MODE_VIBRATE
     */
    protected final int getRingerMode() {
        return audioManager.getRingerMode();
    }

    /**
     * @return the volume of STREAM_RING. Integer value between 0 and the maximum (depending on phone model
     * and android version)
     */
    protected final int getStreamVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_RING);
    }

    /**
     * @return the setting's current value.
     * Absent: -1
     * Enabled: 1
     * Disabled: 0
     */
    protected final int getVibrateWhenRinging() {
        return Settings.System.getInt(resolver, Settings.System.VIBRATE_WHEN_RINGING, -1);
    }
}

package com.oblatia.rp1.core.vibration;

import android.content.Context;
import android.os.Vibrator;

import com.oblatia.rp1.core.ringer.RingerPrefs;

/**
 * Controls vibration actions.
 *
 */
public final class VibrationController {
    /**
     * Set once in the constructor from the system vibrator service and reused by every method.
     */
    private Vibrator vibrator;
    private RingerPrefs preferences;

    public VibrationController(Context context) {
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        this.preferences = RingerPrefs.getInstance(context);
    }


    /**
     * Vibrates using one of two available patterns.
     */
    public final void vibratePattern(boolean pattern1) {
        // The long pattern starts at once and runs 500 ms on, 200 ms off, 500 ms on. The short one
        // is a single 100 ms pulse. Repeat index -1 plays either pattern once.
        final long[] pattern = pattern1 ? new long[] { 0, 500, 200, 500 } : new long[] { 0, 100 };
        vibrator.vibrate(pattern, -1);
    }

    /**
     * Vibrates once if the saved ringer state is silent.
     */
    public final void vibrateIfEnabled() {
        if (preferences.isSavedSilent()) {
            vibrateOnce();
        }
    }

    /**
     * Vibrates once for two seconds.
     */
    public final void vibrateOnce() {
        // Single pulse of 2000 ms that is not repeated.
        vibrator.vibrate(2000);
    }

    /**
     * Vibrates using repeating pattern if the saved ringer state is silent.
     */
    public final void vibrateRepeatingIfEnabled() {
        if (preferences.isSavedSilent()) {
            vibrateRepeating();
        }
    }

    /**
     * Vibrates using repeating pattern.
     */
    public final void vibrateRepeating() {
        // pattern is 2s on, 2s off
        final long[] pattern = { 2000, 2000 };
        // The first entry is the wait before the motor starts, so each cycle is 2 s still and then
        // 2 s on. Repeat index 0 loops until cancelVibration.
        vibrator.vibrate(pattern, 0); // 0 for repeating
    }

    /**
     * Stops vibration immediately.
     */
    public final void cancelVibration() {
        vibrator.cancel();
    }
}

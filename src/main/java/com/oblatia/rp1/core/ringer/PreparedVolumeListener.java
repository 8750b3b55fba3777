/*
 * The prepared callback of RingerController's player: it scales the volume from its step and
 * starts playback.
 */
package com.oblatia.rp1.core.ringer;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Calculate and set the internal stream volume
 */
final class PreparedVolumeListener implements MediaPlayer.OnPreparedListener {

    private RingerController owner;
    private int startVolume;

    PreparedVolumeListener(RingerController owner, int startVolume) {
        this.owner = owner;
        this.startVolume = startVolume;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        int maxVolume = owner.audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        // The volume is 1 - log(max - step) / log(max). With max 7, step 3 gives 1 - ln4/ln7 ≈
        // 0.288, step 6 gives 1.0, and step 0 gives 0.
        double log1 = startVolume >= maxVolume ? 0.0
                : Math.log(maxVolume - startVolume) / Math.log(maxVolume);
        float volume = (float) (1.0 - log1);
        mediaPlayer.setVolume(volume, volume);
        mediaPlayer.start();
    }
}

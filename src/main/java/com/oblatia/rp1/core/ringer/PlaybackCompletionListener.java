/*
 * When playback ends, stops and releases the player and clears the controller's field, so
 * stopPlayback never touches a released player.
 */
package com.oblatia.rp1.core.ringer;

import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    private RingerController owner;

    PlaybackCompletionListener(RingerController owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.stop();
        mediaPlayer.release();
        owner.player = null;
    }
}

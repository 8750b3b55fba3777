/*
 * Singleton that plays the default notification sound or ringtone once through the alarm stream
 * and vibrates through VibrationController. Playback happens only if the ringer mode read when the
 * instance was created was silent, but the vibration calls are made either way. At most one
 * MediaPlayer is held in player. It is released when replaced, on error, on completion through
 * PlaybackCompletionListener, or in stopPlayback, which also cancels vibration.
 */
package com.oblatia.rp1.core.ringer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.oblatia.rp1.core.util.AppLog;
import com.oblatia.rp1.core.vibration.VibrationController;

/**
 * Helper to both play and stop a ringtone and to bypass the silent mode
 */
public final class RingerController {

    private static RingerController instance;
    private Context context;
    /**
     * Read once in the constructor, so startPlayback does not see later changes to the ringer
     * mode.
     */
    private int ringerMode;
    /**
     * Package-private so the two player listeners can read the audio manager and clear player.
     */
    AudioManager audioManager;
    MediaPlayer player;
    private VibrationController stateHelper;

    /**
     * The first caller's context is kept for the life of the process.
     */
    public static RingerController getInstance(Context context) {
        if (instance == null) {
            instance = new RingerController(context);
        }
        return instance;
    }

    private RingerController(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        this.ringerMode = audioManager.getRingerMode();
        this.stateHelper = new VibrationController(this.context);
    }

    private void startPlayback(int volumeStep, Uri ringtoneUri, MediaPlayer.OnCompletionListener completionListener) {
        // the tone is only played here while the ringer is silent
        if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
            AppLog.debug("Ringer", "Ringer mode is different than stream voice call " + ringerMode);
            return;
        }

        try {
            // Any earlier player is released first, so only one is ever held.
            if (this.player != null) {
                this.player.release();
                this.player = null;
            }
            this.player = new MediaPlayer();
            player.setDataSource(context, ringtoneUri);

            // STREAM_ALARM is not disabled by the silent mode
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setLooping(false);
            // prepareAsync returns at once; PreparedVolumeListener sets the volume and starts
            // playback when preparation completes.
            player.prepareAsync();

            player.setOnPreparedListener(new PreparedVolumeListener(this, volumeStep));
            player.setOnCompletionListener(completionListener);

        } catch (Exception e) {
            // After a failed setup, player is left null, so the next call starts fresh.
            AppLog.errorWithError("Ringer", "Ringer play error: ", e);
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    public final void playNotification(int volumeStep) {
        startPlayback(volumeStep, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                new PlaybackCompletionListener(this));
        // Vibration runs even when startPlayback returned early because the ringer was not silent.
        this.stateHelper.vibrateIfEnabled();
    }

    public final void playRingtone (int volumeStep) {
        startPlayback(volumeStep, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
                new PlaybackCompletionListener(this));
        // The repeating vibration continues until stopPlayback cancels it.
        this.stateHelper.vibrateRepeatingIfEnabled();
    }

    public final void stopPlayback() {
        try {
            // A player that is not playing is released without being stopped. Errors are swallowed
            // so the vibration is still cancelled.
            if (this.player != null) {
                if (player.isPlaying() || player.isLooping()) {
                    player.stop();
                }
                player.release();
                player = null;
            }
        } catch (Exception e) {
        }
        if (this.stateHelper != null) {
            this.stateHelper.cancelVibration();
        }
    }
}

/*
 * Runs a started, unbound service that owns one looping MediaPlayer. The first start command
 * builds and starts it, later commands find the field set and leave it alone, and onDestroy stops
 * and releases it.
 */
package doro.assistance.app.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;

import doro.assistance.app.utils.LogUtils;

/**
 * Plays the default alarm sound in a loop while the assistance alert counts down.
 */
public class DoroAudioService extends Service {

    private static final String TAG = "DoroAudioService";

    /**
     * Null until a start command gets playback running, and null again after a failed setup or
     * onDestroy, so the next start command tries again.
     */
    MediaPlayer mediaPlayer;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Starts the sound once; further start commands while it plays are ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mediaPlayer == null) {
            Uri alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (alarmUri == null) {
                // Falls back to the default ringtone when getDefaultUri gives no alarm sound.
                alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            }
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(this, alarmUri);
                // The stream type is set before prepare(), as MediaPlayer requires. STREAM_ALARM
                // makes the sound follow the alarm volume.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                LogUtils.e(TAG, "Cannot play the alarm sound: " + e.getMessage());
                // Releases the half-built player and clears the field, so a later start command
                // starts over from scratch.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // Stops only while playing, then frees the player. Clearing the field means a second
            // onDestroy does nothing.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}

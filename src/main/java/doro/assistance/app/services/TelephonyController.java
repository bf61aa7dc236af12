/*
 * Controls phone calls and their audio: answering and ending calls, speaker and microphone state,
 * and ring and voice volumes with awareness of Do Not Disturb. init caches TelephonyManager and
 * AudioManager and registers a call-state listener. The speaker and microphone setters store the
 * wanted state, and the listener reapplies it when a call goes off-hook; on idle it restores
 * normal audio mode and unregisters itself. Answering uses reflection into the internal ITelephony
 * on API 19 and below, with a simulated headset button as fallback, and launches
 * AcceptCallActivity on later versions. initForDmtf, the volume methods and getSoundLevel use
 * mAudioMgr without a null check, so init must run before them.
 */
package doro.assistance.app.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;

import doro.assistance.app.activities.AcceptCallActivity;
import doro.assistance.app.utils.LogUtils;

import java.lang.reflect.Method;

public class TelephonyController {
    private TelephonyManager mTelMgr;
    private AudioManager mAudioMgr;

    /**
     * These flags hold the wanted state so the listener can reapply it on off-hook. With the
     * default false, a call starts with the speaker off and the microphone muted unless
     * setMicrophones(true) was called.
     */
    private boolean isSpeakersOn;
    private boolean isMicrophonesOn;

    public TelephonyController() {
        this.mTelMgr = null;
        this.mAudioMgr = null;
        isSpeakersOn = false;
        isMicrophonesOn = false;
    }

    public void autoPickCall(Context context) {
        LogUtils.e("TelephonyController", "Auto pickup");

        // Only API 19 and below take the reflection path; newer versions delegate answering to an
        // activity.
        if (Build.VERSION.SDK_INT <= 19) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Nothing is answered unless a call is actually ringing.
            if (tm.getCallState() != TelephonyManager.CALL_STATE_RINGING) return;
            try {
                answerPhoneAidl(context);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure of the reflection route, such as a missing method or a failed cast,
                // falls back to the simulated headset button.
                answerPhoneHeadsethook(context);
            }
        } else {
            Intent intent = new Intent(context, AcceptCallActivity.class);
            // NEW_TASK is required because the context need not be an Activity; with CLEAR_TASK it
            // also clears any existing task of that activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }


    public void init(Context context) {
        // The null check makes init idempotent. Because mTelMgr stays set after the listener
        // unregisters on idle, a later init does not register the listener again.
        if (mTelMgr == null) {
            mTelMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            mTelMgr.listen(mListener, PhoneStateListener.LISTEN_CALL_STATE);
            mAudioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    public void initForDmtf() {
        // Raises the voice call stream to its own maximum index without playing a sound or
        // vibrating.
        final int maxVolume = mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        mAudioMgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
    }

    public void setSpeakers(boolean status) {
        isSpeakersOn = status;
        // Before init, only the flag changes, and it takes effect when the listener sees the call
        // go off-hook.
        if (mAudioMgr != null) {
            mAudioMgr.setSpeakerphoneOn(isSpeakersOn);
        }
    }

    public void setMicrophones(boolean status) {
        isMicrophonesOn = status;
        if (mAudioMgr != null) {
            // The call is inverted because the flag means "microphone on" while the AudioManager
            // call means "muted".
            mAudioMgr.setMicrophoneMute(!isMicrophonesOn);
        }
    }

    public void increaseStreamVolume() {
        if (mAudioMgr != null) {
            // A fixed index of 5 is written to the DTMF stream, whatever that stream's real
            // maximum is.
            final int streamMax = 5;
            LogUtils.e("SCAIP", "MAX Stream volume: " + streamMax);
            mAudioMgr.setStreamVolume(AudioManager.STREAM_DTMF, streamMax, 0);
        }
    }

    /**
     * Ends the current call by reflection: it calls the hidden getITelephony on TelephonyManager,
     * then endCall on the returned object. It returns true only if every reflective step succeeds;
     * any exception is printed and yields false.
     */
    public boolean autoEndCall(Context context) {

        try {
            LogUtils.e(getClass().getSimpleName(), "Auto end call");
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            Class c = Class.forName(tm.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            Object telephonyService = m.invoke(tm); // Get the internal ITelephony object
            c = Class.forName(telephonyService.getClass().getName()); // Get its class
            m = c.getDeclaredMethod("endCall"); // Get the "endCall" method
            m.invoke(telephonyService); // Invoke endCall() of an ITelephony object
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only off-hook and idle are handled, so ringing leaves the audio untouched. Off-hook switches
     * to in-call mode and reapplies the stored speaker and microphone state; idle restores normal
     * mode and stops listening.
     */
    private final PhoneStateListener mListener = new PhoneStateListener() {
          @Override
          public void onCallStateChanged(int state, String incomingNumber) {
              switch (state) {
                  case TelephonyManager.CALL_STATE_OFFHOOK:
                      if (mAudioMgr != null) {
                          mAudioMgr.setMode(AudioManager.MODE_IN_CALL);
                          mAudioMgr.setSpeakerphoneOn(isSpeakersOn);
                          mAudioMgr.setMicrophoneMute(!isMicrophonesOn);
                      }
                      break;
                  case TelephonyManager.CALL_STATE_IDLE:
                      if (mAudioMgr != null) {
                          mAudioMgr.setMode(AudioManager.MODE_NORMAL);
                      }
                      mTelMgr.listen(mListener, PhoneStateListener.LISTEN_NONE);
                      break;
              }
          }
      };


    /**
     * On API 23 and later, with the ringer silent and no notification policy access, only the
     * voice call stream is muted and the method returns early, skipping setVolumeIfNotDnD.
     * Otherwise the ring stream is muted and -1 is passed on as the level for the system, ring and
     * voice streams.
     */
    public void setStreamVolumeToLowest(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without notification policy access only the voice call stream is muted
            if (mAudioMgr.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                NotificationManager notificationManager = getNotificationManager(context);

                if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                    mAudioMgr.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_MUTE, AudioManager.FLAG_PLAY_SOUND);
                    return;
                }
            }
            mAudioMgr.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_MUTE, AudioManager.FLAG_PLAY_SOUND);
        }
        setVolumeIfNotDnD(-1, context);
    }

    public int getSoundLevel() {

        int streamType = AudioManager.STREAM_RING;

        // Only silent mode returns -1; vibrate mode still returns the ring stream's current index.
        if (mAudioMgr.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            //muted
            return -1;
        } else {
            return mAudioMgr.getStreamVolume(streamType);
        }


    }

    /**
     * Mirrors setStreamVolumeToLowest with unmute instead of mute, passing the caller's level on
     * to the three streams when the early return is not taken.
     */
    public void setStreamVolumeToNormal(int vol, @NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without notification policy access only the voice call stream is unmuted
            if (mAudioMgr.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                NotificationManager notificationManager = getNotificationManager(context);

                if (notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
                    mAudioMgr.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_PLAY_SOUND);
                    return;
                }
            }
            mAudioMgr.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_PLAY_SOUND);
        }
        setVolumeIfNotDnD(vol, context);
    }

    /**
     * Set volume to the given level; on API 23 and later only while Do Not Disturb is off,
     * that is while the interruption filter allows all
     *
     * @param vol     Desired volume
     * @param context Application context
     */
    private void setVolumeIfNotDnD(int vol, Context context) {
        // If the NotificationManager cannot be obtained on API 23 and later, no volume is set;
        // below API 23 the level is always applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager notificationManager = getNotificationManager(context);
            if (notificationManager != null) {
                int interruptionFilter = notificationManager.getCurrentInterruptionFilter();
                // Volume is applied only when the filter allows all interruptions; in every Do Not
                // Disturb state it is left unchanged.
                if (interruptionFilter == NotificationManager.INTERRUPTION_FILTER_ALL) {
                    setStreamVolume(vol);
                }
            }
        } else {
            setStreamVolume(vol);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Nullable
    private NotificationManager getNotificationManager(@NonNull Context context) {
        // Class-based getSystemService exists only from API 23, hence the annotation; both callers
        // check the SDK version first.
        return context.getSystemService(NotificationManager.class);
    }

    /**
     * The same index goes to all three streams, and since each stream has its own maximum index,
     * the resulting loudness can differ between them.
     */
    private void setStreamVolume(int vol) {
        mAudioMgr.setStreamVolume(AudioManager.STREAM_SYSTEM, vol, 0);
        mAudioMgr.setStreamVolume(AudioManager.STREAM_RING, vol, 0);
        mAudioMgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL, vol, 0);
    }

    /**
     * Simulates pressing and releasing the headset hook as two separate ordered broadcasts,
     * delivered only to receivers holding CALL_PRIVILEGED.
     */
    private void answerPhoneHeadsethook(Context context) {
        Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
        buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        context.sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");

        Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
        buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));

        context.sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
    }


    /**
     * Throws if getITelephony is missing or its result is not an ITelephony, which autoPickCall
     * catches. The ringer is silenced before the call is answered.
     */
    private void answerPhoneAidl(Context context) throws Exception {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        Class c = Class.forName(tm.getClass().getName());
        Method m = c.getDeclaredMethod("getITelephony");
        m.setAccessible(true);
        ITelephony telephonyService = (ITelephony) m.invoke(tm); // Get the internal ITelephony object

        telephonyService.silenceRinger(); // Silence the ringer
        telephonyService.answerRingingCall(); // Answer the call!
    }
}

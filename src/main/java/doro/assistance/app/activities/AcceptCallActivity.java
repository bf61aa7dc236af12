/*
 * Answers a ringing call without a layout of its own. onCreate registers the activity in the
 * shared LIST_ACTIVITIES and lets it show over the lock screen. It then answers the call and
 * finishes at once, and onDestroy removes the registration.
 */
package doro.assistance.app.activities;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.view.KeyEvent;

import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.LogUtils;

/**
 * Invisible activity started by TelephonyController.autoPickCall (API 20+): answers the ringing
 * alarm centre call-back and finishes.
 */
public class AcceptCallActivity extends Activity {

    private static final String TAG = "AcceptCallActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.LIST_ACTIVITIES.add(this);
        // The window flags let the activity act while the device is locked and the screen is off.
        RuokActivity.showOverLockScreen(this);
        acceptCall();
        // No content view is set, so the activity never shows anything; onDestroy only has to undo
        // the registration.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Constant.LIST_ACTIVITIES.remove(this);
    }

    /**
     * TelecomManager on API 26+; before that a headset button press, which answers a ringing call.
     */
    private void acceptCall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TelecomManager telecomManager = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
            try {
                telecomManager.acceptRingingCall();
            } catch (SecurityException e) {
                LogUtils.e(TAG, e.getMessage());
            }
        } else {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // A down event followed by an up event makes one full key press; the headset hook
            // needs both to count as a press.
            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
        }
    }
}

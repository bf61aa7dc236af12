/*
 * Runs the first step of the check and is the base of the confirmation step, which changes only
 * getOpenKey, getRuokMessage and onAnswered. onCreate marks the step open in the preferences and
 * starts the ruoknot signal. It then either starts a fresh check or resumes the saved seconds, and
 * the tick Runnable counts down once a second on the main Handler. OK stops the service countdown,
 * clears the open flag and hands over to onAnswered before finishing. onDestroy stops the ticks
 * and clears the flag again, and it stops the signal only if this instance started it.
 */
package doro.assistance.app.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import doro.assistance.app.R;
import doro.assistance.app.services.DoroAssistanceService;
import doro.assistance.app.services.DoroAudioService;
import doro.assistance.app.services.DoroVibrationService;
import doro.assistance.app.utils.CommonUtils;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.LogUtils;
import doro.assistance.app.utils.PreferenceUtils;

/**
 * "Are you OK?" check, opened by the service. OK leads to ConfirmRuokActivity, the same screen for
 * the second step; when nobody answers the service's ruokcan countdown raises the RUOK alarm (307).
 * The seconds shown here only mirror that countdown.
 */
public class RuokActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "RuokActivity";
    /**
     * Bundle key for the seconds still shown, kept across a recreation.
     */
    private static final String KEY_SECONDS_LEFT = "SECONDS_LEFT";

    private TextView txtCountDown;
    private final Handler handler = new Handler();
    private int secondsLeft;
    /**
     * True only while a signal started by this instance may be running; onDestroy stops the
     * services only then.
     */
    private boolean isSignalOn = false;

    /**
     * Stops reposting once secondsLeft reaches 0; it never raises the alarm itself, because the
     * service's countdown does that.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (secondsLeft > 0) {
                secondsLeft--;
                showSecondsLeft();
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.LIST_ACTIVITIES.add(this);
        PreferenceUtils.getInstance().init(this);
        // Set before the screen is built; onClick and onDestroy set it back to false.
        PreferenceUtils.putBoolean(getOpenKey(), true);
        showOverLockScreen(this);
        setContentView(R.layout.activity_ruok);

        ((TextView) findViewById(R.id.txt_ruok_message)).setText(getRuokMessage());
        txtCountDown = (TextView) findViewById(R.id.txt_ruok_count_down);
        ((Button) findViewById(R.id.btn_ruok_ok)).setOnClickListener(this);

        logRequest(getIntent());
        isSignalOn = startRuokSignal(this);
        // Only a fresh start restarts the service's countdown. After a recreation only the display
        // resumes from the saved value: a saved 12 shows 12, then 11 one second later.
        if (savedInstanceState == null) {
            startCheck();
        } else {
            secondsLeft = savedInstanceState.getInt(KEY_SECONDS_LEFT, getRuokSeconds());
            showSecondsLeft();
            handler.postDelayed(tick, 1000);
        }
    }

    /**
     * Preference that marks this step as open.
     */
    protected String getOpenKey() {
        return "IS_RUOK_OPEN";
    }

    /**
     * ruoktxt, or the default question.
     */
    protected String getRuokMessage() {
        String text = Constant.SETTING_OBJECT != null ? Constant.SETTING_OBJECT.getRuoktxt() : null;
        return TextUtils.isEmpty(text) ? getString(R.string.are_you_ok) : text;
    }

    /**
     * The step after OK: the confirmation.
     */
    protected void onAnswered() {
        // Stopped before the confirmation starts its own signal, which onDestroy would stop.
        stopRuokSignal(this);
        isSignalOn = false;
        startActivity(new Intent(this, ConfirmRuokActivity.class));
    }

    /**
     * A new request while the check is open starts it again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        logRequest(intent);
        PreferenceUtils.putBoolean(getOpenKey(), true);
        // A repeated request restarts both the service's countdown and the shown seconds from
        // full.
        startCheck();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SECONDS_LEFT, secondsLeft);
    }

    /**
     * Starts the service's answer countdown and the seconds shown.
     */
    private void startCheck() {
        if (DoroAssistanceService.getInstance() != null) {
            DoroAssistanceService.getInstance().onRuokStartTimer();
        }
        // Removing the pending tick first keeps at most one tick queued, so the count drops by
        // exactly one each second even after a restart.
        handler.removeCallbacks(tick);
        secondsLeft = getRuokSeconds();
        showSecondsLeft();
        handler.postDelayed(tick, 1000);
    }

    private void logRequest(Intent intent) {
        if (intent != null) {
            LogUtils.d(TAG, "RUOK request " + intent.getAction() + " " + intent.hasExtra("RUOK"));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ruok_ok) {
            if (DoroAssistanceService.getInstance() != null) {
                // Stopped first so the service does not raise the alarm for a check that was
                // answered.
                DoroAssistanceService.getInstance().stopRuokCountdown();
            }
            PreferenceUtils.putBoolean(getOpenKey(), false);
            onAnswered();
            // For the first step the confirmation has already been started; the confirmation's
            // empty onAnswered means the check ends here.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the tick would keep updating a destroyed screen until it reached 0.
        handler.removeCallbacks(tick);
        if (isSignalOn) {
            stopRuokSignal(this);
        }
        PreferenceUtils.putBoolean(getOpenKey(), false);
        Constant.LIST_ACTIVITIES.remove(this);
    }

    /**
     * Shows the activity over the lock screen and turns the screen on.
     */
    static void showOverLockScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    }

    /**
     * ruokcan in seconds; 20 when missing or outside 5-240.
     */
    private static int getRuokSeconds() {
        int seconds = 20;
        // Example: "  30 " trims to 30 and is kept; "300" parses but is out of range and becomes
        // 20; "abc" fails to parse, is logged and stays 20.
        if (Constant.SETTING_OBJECT != null && !TextUtils.isEmpty(Constant.SETTING_OBJECT.getRuokcan())) {
            try {
                seconds = Integer.parseInt(Constant.SETTING_OBJECT.getRuokcan().trim());
            } catch (NumberFormatException e) {
                LogUtils.e(TAG, e.getMessage());
            }
        }
        if (seconds < 5 || seconds > 240) {
            seconds = 20;
        }
        return seconds;
    }

    private void showSecondsLeft() {
        // Example: 1 shows the singular text, while 0 and 2 show the plural.
        txtCountDown.setText(secondsLeft + " " + getString(secondsLeft > 1 ? R.string.text_second_plural : R.string.text_second_sigular));
    }

    /**
     * Plays the ruoknot scheme as the alert screen does: VIBRATE, BEEP or LOUD (vibration instead
     * while a headset is on), or vibration and sound together.
     *
     * @return true when a signal was started
     */
    private static boolean startRuokSignal(Context context) {
        String scheme = Constant.SETTING_OBJECT != null ? Constant.SETTING_OBJECT.getRuoknot() : null;
        if (TextUtils.isEmpty(scheme)) {
            return false;
        }
        boolean vibrate = false;
        boolean sound = false;
        switch (scheme) {
            case "VIBRATE":
                vibrate = true;
                break;
            case "BEEP":
            case "LOUD":
                // With a headset on, a sound-only scheme falls back to vibration, so some signal
                // is still given.
                if (CommonUtils.isHeadsetOn(context)) {
                    vibrate = true;
                } else {
                    sound = true;
                }
                break;
            case "VIBRATE/BEEP":
            case "VIBRATE/LOUD":
                vibrate = true;
                sound = !CommonUtils.isHeadsetOn(context);
                break;
            // Any other scheme starts nothing, and the method returns false.
            default:
                break;
        }
        if (vibrate) {
            Intent vibration = new Intent(context, DoroVibrationService.class);
            vibration.putExtra("VIBRATOR_PATTERN", new long[]{0, 1000, 100});
            context.startService(vibration);
        }
        if (sound) {
            context.startService(new Intent(context, DoroAudioService.class));
        }
        // Example: VIBRATE/BEEP with a headset on starts only the vibration and returns true.
        return vibrate || sound;
    }

    private static void stopRuokSignal(Context context) {
        // Both services are stopped whichever one was started; stopping a service that is not
        // running has no effect.
        context.stopService(new Intent(context, DoroVibrationService.class));
        context.stopService(new Intent(context, DoroAudioService.class));
    }
}

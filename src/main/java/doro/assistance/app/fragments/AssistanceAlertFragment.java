/*
 * Drives the alarm countdown screen. onActivityCreated builds the audio and vibration service
 * intents and registers a screen-off receiver. Then it binds the views, shows the alert text and
 * calls handleSendingAlarm. handleSendingAlarm maps the global trigger source and the silent-panic
 * setting to a countdown length and alarm code, and may start sound or vibration. The
 * CountDownTimer shows the seconds left and, on finish, reports the code to the host listener.
 * Cancelling reports the code too. The static fields in Constant are shared with the rest of the
 * app: they are read here and reset once the alarm is set up.
 */
package doro.assistance.app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import doro.assistance.app.R;
import doro.assistance.app.services.DoroAudioService;
import doro.assistance.app.services.DoroVibrationService;
import doro.assistance.app.utils.CommonUtils;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.LogUtils;
import doro.assistance.app.utils.PreferenceUtils;

public class AssistanceAlertFragment extends BaseFragment implements View.OnClickListener {


    private TextView tvAlertText;
    private TextView tvTimer = null;
    /**
     * The single running countdown; it is cancelled by stopAllActivities, the cancel button,
     * onFinish and onDestroy.
     */
    private CountDownTimer mCountDownTimer = null;
    private static final String TAG = "AssistanceAlertFragment";

    /**
     * Stays -1 until handleSendingAlarm maps a known trigger source. It is sent to the listener on
     * cancel and on finish, and 303 also triggers the safety-timer stop callback.
     */
    private int alarmTriggerCode = -1;
    /**
     * Countdown length in milliseconds as chosen by handleSendingAlarm.
     */
    private int timer = 0;
    /**
     * Stays empty unless a scheme comes from settings; the screen-off receiver also reads it to
     * restart vibration.
     */
    private String notificationScheme = "";
    Intent doroAudioService, doroVibrationService;

    public AssistanceAlertFragment() {
        // The alarm time is stamped when the fragment is constructed, and the cancel button clears
        // it.
        setKeyFragment(TAG);
        //---save trigger alarm time to constant class---
        Constant.ALARM.AlarmTime = CommonUtils.getCurrentTime();

    }

    public void setAlertText(String text) {
        // Null or empty text is ignored. tvAlertText is only bound after initView, so this must
        // not be called earlier.
        if (!TextUtils.isEmpty(text)) {
            tvAlertText.setText(text);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_assistance_alert_screen_layout, container, false);
    }


    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        LogUtils.d(TAG, "tracer - onActivityCreated");
        //---init all services---
        doroAudioService = new Intent(getActivity(), DoroAudioService.class);
        // Both intents must exist before handleSendingAlarm, because the notification and
        // vibration helpers start them.
        doroVibrationService = new Intent(getActivity(), DoroVibrationService.class);

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Unregistered in onDestroy inside a try, so a missing registration there only logs.
        getActivity().registerReceiver(wakeLockReceiver, filter);


        hideToolBar();
        // initView must run first: it binds tvAlertText, which showAlertText writes, and tvTimer,
        // which the countdown's onTick writes. It also hides the root view until showAlertText
        // reveals it.
        initView();
        //---display alert---
        showAlertText();
        handleSendingAlarm();
    }

    private BroadcastReceiver wakeLockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the screen turns off, the phone is unlocked and vibration is restarted for the
            // vibrate schemes. The service is stopped first, then started again with the pattern.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                CommonUtils.unlockPhone(getActivity());
                if ((notificationScheme != null && notificationScheme.equals("VIBRATE")) || notificationScheme.equals("VIBRATE/BEEP") || notificationScheme.equals("VIBRATE/LOUD")) {
                    getActivity().stopService(doroVibrationService);
                    vibrateDevice(-1);
                }
            }
        }
    };

    private void showAlertText() {
        // Without settings the root view stays invisible. Source 4 shows ambtxt; sources 0, 1, 2
        // and 7 show emctxt; other sources keep the layout's text.
        if (Constant.SETTING_OBJECT != null) {
            if (Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE == 4) {
                String ambtxt = Constant.SETTING_OBJECT.getAmbtxt();
                if (!TextUtils.isEmpty(ambtxt)) {
                    setAlertText(ambtxt);
                }

            } else if (Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE == 1 ||
                    Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE == 0 ||
                    Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE == 2 ||
                    Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE == 7) {
                String emctxt = Constant.SETTING_OBJECT.getEmctxt();
                if (!TextUtils.isEmpty(emctxt)) {
                    setAlertText(emctxt);
                }

            }
            getView().setVisibility(View.VISIBLE);
        }
    }

    private void handleSendingAlarm() {
        // Nothing happens unless the silentpanic setting is non-empty, and the default countdown
        // is 10000 ms.
        if (Constant.SETTING_OBJECT != null && !TextUtils.isEmpty(Constant.SETTING_OBJECT.getSilentpanic())) {
            String silentpanic = Constant.SETTING_OBJECT.getSilentpanic();
            timer = 10000;
            notificationScheme = "";

            // In silent panic mode the default is 6000 ms. Sources 0, 1, 2 and 4 fire at once
            // (timer 0), with code 302, or 304 for source 4. Sources 5, 6 and 7 keep 6000 ms with
            // codes 307, 308 and 302. No notification scheme is started here.
            if ("ON".equalsIgnoreCase(silentpanic)) {
                timer = 6000;
                if (Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE == 1) {
                    timer = 0; //must be set zero for Silent Panic Mode
                    alarmTriggerCode = 302;
                } else if (Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE == 0) {
                    timer = 0;
                    alarmTriggerCode = 302;
                } else if (Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE == 2) {
                    timer = 0;
                    alarmTriggerCode = 302;
                } else if (Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE == 4) {
                    timer = 0;
                    alarmTriggerCode = 304;
                } else if (Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE == 5) {
                    alarmTriggerCode = 307;
                } else if (Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE == 6) {
                    alarmTriggerCode = 308;
                } else if (Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE == 7) {
                    alarmTriggerCode = 302;
                }
                countdownTimer(timer, 1000, alarmTriggerCode);
            } else {
                // Silentpanic is not ON
                if (Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE == 1) {
                    timer = 6000;
                    alarmTriggerCode = 301;

                } else if (Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE == 0) {
                    alarmTriggerCode = 301;

                } else if (Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE == 2) {
                    alarmTriggerCode = 309;

                } else if (Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE == 4) {
                    String ambcan = Constant.SETTING_OBJECT.getAmbcan();
                    if (!TextUtils.isEmpty(ambcan)) {
                        try {
                            // ambcan is read as seconds, so "30" gives 30000 ms. Empty or
                            // non-numeric text falls back to 60000 ms.
                            timer = Integer.parseInt(ambcan) * 1000;
                        } catch (NumberFormatException e) {
                            LogUtils.e(TAG, e.getMessage());
                            timer = 60000;
                        }
                    } else {
                        timer = 60000;
                    }
                    alarmTriggerCode = 303;
                } else if (Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE == 5) {
                    alarmTriggerCode = 307;

                } else if (Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE == 6) {
                    alarmTriggerCode = 308;
                } else if (Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE == 7) {
                    alarmTriggerCode = 310;
                }

                countdownTimer(timer, 1000, alarmTriggerCode);

                // The scheme comes from the setting group that matches the code: ambnot for 303,
                // emcnot for 301, 309 and 310, and ruoknot for 307 and 308. Otherwise it stays
                // empty and nothing is started.
                if (alarmTriggerCode == 303) {
                    if (!TextUtils.isEmpty(Constant.SETTING_OBJECT.getAmbnot())) {
                        notificationScheme = Constant.SETTING_OBJECT.getAmbnot();
                    }
                } else if (alarmTriggerCode == 301 ||
                        alarmTriggerCode == 309 ||
                        alarmTriggerCode == 310) {
                    if (!TextUtils.isEmpty(Constant.SETTING_OBJECT.getEmcnot())) {
                        notificationScheme = Constant.SETTING_OBJECT.getEmcnot();
                    }
                } else if (alarmTriggerCode == 307 ||
                        alarmTriggerCode == 308) {
                    if (!TextUtils.isEmpty(Constant.SETTING_OBJECT.getRuoknot())) {
                        notificationScheme = Constant.SETTING_OBJECT.getRuoknot();
                    }
                }
                executeNotificationScheme(notificationScheme, timer);
            }
            // Both branches clear the global trigger source and code after use, so a later alert
            // cannot reuse them.
            Constant.ALARM_TRIGGER_SOURCE.TRIGGER_SOURCE = -1;
            Constant.ALARM_TRIGGER_CODE.TRIGGER_CODE = "";
        }
    }

    private void executeNotificationScheme(String notificationScheme, int timer) {
        // An unrecognized or empty scheme starts nothing. With a headset connected, sound is
        // replaced by vibration for BEEP and LOUD, and the combined schemes vibrate but skip the
        // audio service.
        switch (notificationScheme) {
            case "VIBRATE":
                vibrateDevice(-1);
                break;
            case "BEEP":
            case "LOUD":
                if (CommonUtils.isHeadsetOn(getContext())) {
                    vibrateDevice(-1);
                } else {
                    getActivity().startService(doroAudioService);
                }
                break;
            case "VIBRATE/BEEP":
            case "VIBRATE/LOUD":
                vibrateDevice(-1);
                if (!CommonUtils.isHeadsetOn(getContext())) {
                    getActivity().startService(doroAudioService);
                }
                break;
        }
    }

    private void vibrateDevice(long miliseconds) {
        // A positive duration sends VIBRATOR_TIME. Zero or negative, as in every call with -1,
        // sends the {0, 1000, 100} array as VIBRATOR_PATTERN instead. The extras are put on the
        // shared intent before the service starts.
        if (miliseconds > 0) {
            if (doroVibrationService != null) {
                doroVibrationService.putExtra("VIBRATOR_TIME", miliseconds);
                getActivity().startService(doroVibrationService);
            }
        } else {
            long[] pattern = {0, 1000, 100};
            if (doroVibrationService != null) {
                doroVibrationService.putExtra("VIBRATOR_PATTERN", pattern);
                getActivity().startService(doroVibrationService);
            }
        }
    }

    @Override
    public void stopAllActivities() {
        // Only the countdown is cancelled here; the audio and vibration services keep running.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    //---click to a Buttons---
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //---Click cancel button---
            case R.id.btn_assistance_alert_screen_cancel: {
                // Cancelling clears the running flag, stops both services and the countdown, and
                // then notifies the listener. For 303 the safety-timer stop is sent before the
                // cancel callback with the code.
                PreferenceUtils.putBoolean("IS_ASSISTANCE_ALERT_RUNNING", false);
                getActivity().stopService(doroAudioService);
                getActivity().stopService(doroVibrationService);

                if (mCountDownTimer != null) {
                    mCountDownTimer.cancel();
                }


                if (mButtonListener != null) {
                    if (alarmTriggerCode == 303) {
                        mButtonListener.onSafetyTimerStopButtonClick();
                    }
                    mButtonListener.onAssistanceAlertCancelButtonClick(alarmTriggerCode);
                }
                //---Clear time---
                Constant.ALARM.AlarmTime = null;

            }

            break;
        }
    }

    //---init all view elements---
    private void initView() {
        if (getView() != null) {
            Button btnCancel = (Button) getView().findViewById(R.id.btn_assistance_alert_screen_cancel);
            btnCancel.setOnClickListener(this);
            tvTimer = (TextView) getView().findViewById(R.id.assistance_alert_screen_tv_timer);

            tvAlertText = (TextView) getView().findViewById(R.id.assistance_alert_screen_tv1);
            // Hidden until showAlertText makes it visible, which only happens when settings exist.
            getView().setVisibility(View.INVISIBLE);
        }
    }

    private void countdownTimer(long totalTimeCountInMilliseconds, long timeCountInMilliSecond,
                                final int key) {
        final long countDownInterval = timeCountInMilliSecond;
        // With 0 ms the framework calls onFinish straight from start, so the alarm is reported
        // without a visible countdown.
        mCountDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, countDownInterval) {
            long secondsLeft;

            @Override
            public void onTick(long leftTimeInMilliseconds) {
                // Whole seconds left, rounded down: a tick at 5990 ms shows 5. A value of 1 or 0
                // uses the singular label.
                secondsLeft = leftTimeInMilliseconds / countDownInterval;
                if (secondsLeft > 1) {
                    tvTimer.setText(secondsLeft + " " + getString(R.string.text_second_plural));
                } else {
                    tvTimer.setText(secondsLeft + " " + getString(R.string.text_second_sigular));

                }

                // The running flag is set again on every tick and cleared on finish, on cancel and
                // in onDestroy.
                PreferenceUtils.putBoolean("IS_ASSISTANCE_ALERT_RUNNING", true);
            }


            @Override
            public void onFinish() {
                // Reporting runs only while a listener is attached. In silent panic mode a 2000 ms
                // vibration is started and the vibration service is left running; otherwise it is
                // stopped along with audio.
                if (mButtonListener != null) {
                    // call function for alarm triggered
                    int isSilentPanic = 0;
                    if ("ON".equalsIgnoreCase(Constant.SETTING_OBJECT.getSilentpanic())) {
                        isSilentPanic = 1;
                        vibrateDevice(2000);
                    }
                    mButtonListener.onAssistanceAlertFinish(key);
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                    }
                    getActivity().stopService(doroAudioService);
                    if (isSilentPanic == 0) {
                        getActivity().stopService(doroVibrationService);
                    }
                }
                // Cleared even when no listener was attached.
                PreferenceUtils.putBoolean("IS_ASSISTANCE_ALERT_RUNNING", false);

            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleanup mirrors onActivityCreated. It stops the timer and both services, clears the
        // running flag, drops the screen-off receiver, and reverts the unlock.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        getActivity().stopService(doroVibrationService);
        getActivity().stopService(doroAudioService);
        PreferenceUtils.putBoolean("IS_ASSISTANCE_ALERT_RUNNING", false);
        try {
            getActivity().unregisterReceiver(wakeLockReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommonUtils.removeUnlockPhone(getActivity());

    }

}

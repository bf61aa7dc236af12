/*
 * Shows the safety-timer countdown as two-digit minutes and seconds, with a stop button and an
 * assistance-alert control. onActivityCreated fills the text from DoroAssistanceService's
 * durationTime and asks the service to start counting down. Later ticks arrive through updateTimer
 * on the fragment held in the static INSTANCE, which onCreateView sets. Both controls notify
 * mButtonListener and then stop the service's countdown. State shared with other code includes
 * INSTANCE, the service singleton's fields and Constant.IS_SENDING_ALARM.
 */
package doro.assistance.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import doro.assistance.app.R;
import doro.assistance.app.activities.DoroAssistanceAppActivity;
import doro.assistance.app.services.DoroAssistanceService;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.LogUtils;
import doro.assistance.app.utils.PreferenceUtils;

import java.util.concurrent.TimeUnit;

/**
 * Count down for safe timer
 */

public class SafetyCountDownFragment extends BaseFragment implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();
    private TextView mTxtMinute;
    private TextView mTxtSecond;
    /**
     * Hold the last formatted text and start as "00", which is shown when the service offers no
     * running duration.
     */
    private String minute = "00";
    private String second = "00";
    /**
     * Holds the most recently created view, so other code can push timer ticks here; cleared when
     * that fragment is destroyed.
     */
    private static SafetyCountDownFragment INSTANCE = null;

    public SafetyCountDownFragment() {
        setKeyFragment("SafetyCountDownFragment");
    }

    /**
     * Returns null before any view has been created and after the registered fragment is
     * destroyed, so callers must check for null.
     */
    public static SafetyCountDownFragment getInstance() {
        return INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set here so ticks go to the fragment whose view was created most recently.
        INSTANCE = this;
        LogUtils.d(TAG, "devuser - onCreateView - " + System.currentTimeMillis());
        return inflater.inflate(R.layout.fragment_safety_count_down_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof DoroAssistanceAppActivity) {
            ((DoroAssistanceAppActivity) getActivity()).makeToolBarStyle(true, R.drawable.ico_header_timer, R.string.safety_timer, false);
        }
        initViewer();
        // Starts the countdown from the service's current durationTime; this step is skipped when
        // there is no service instance.
        if (DoroAssistanceService.getInstance() != null)
            DoroAssistanceService.getInstance().startCountdownSafetyTimer(DoroAssistanceService.getInstance().durationTime);
    }

    @Override
    public void stopAllActivities() {
        // Only notifies the listener; unlike the stop button, it does not itself stop the
        // service's countdown.
        if (mButtonListener != null) {
            mButtonListener.onSafetyTimerStopButtonClick();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtils.e(TAG, "stop count down");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e(TAG, "resume count down");
    }

    /**
     * Count down listener
     */

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_safety_count_down_stop:
                if (mButtonListener != null) {
                    mButtonListener.onSafetyTimerStopButtonClick();
                }
                // The listener is notified first, then the service's countdown is stopped.
                DoroAssistanceService.getInstance().stopCountdownSafetyTimer();
                break;
            case R.id.rel_safety_count_down_assistance_alert:
                // While an alarm is being sent, taps on the alert are ignored: the listener is not
                // called and the countdown keeps running.
                if (true == Constant.IS_SENDING_ALARM) return;
                if (mButtonListener != null) {
                    mButtonListener.onSafetyTimerAssistanceAlertButtonClick();
                }
                DoroAssistanceService.getInstance().stopCountdownSafetyTimer();
                break;
        }
    }

    private void initViewer() {
        if (getView() != null) {
            mTxtMinute = (TextView) getView().findViewById(R.id.txt_safety_count_down_minute);
            mTxtSecond = (TextView) getView().findViewById(R.id.txt_safety_count_down_second);
            Button stop = (Button) getView().findViewById(R.id.btn_safety_count_down_stop);
            RelativeLayout assistanceAlert = (RelativeLayout) getView().findViewById(R.id.rel_safety_count_down_assistance_alert);
            stop.setOnClickListener(this);
            assistanceAlert.setOnClickListener(this);
            // The view is preloaded only when the service exists, durationTime is non-zero and the
            // timer is counting; otherwise it keeps the previous text, "00" at first.
            if (null != DoroAssistanceService.getInstance() && 0 != DoroAssistanceService.getInstance().durationTime && DoroAssistanceService.getInstance().safetyTimerCounting) {
                // Example: 754000 ms gives 12 minutes and 754 % 60 = 34 seconds, shown as "12" and
                // "34"; 65000 ms gives "01" and "05". Minutes are not capped, so 6000000 ms shows
                // "100".
                long minutes = TimeUnit.MILLISECONDS.toMinutes(DoroAssistanceService.getInstance().durationTime);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(DoroAssistanceService.getInstance().durationTime) % 60;
                minute = (minutes < 10 ? "0" : "") + minutes;
                second = (seconds < 10 ? "0" : "") + seconds;
            }
            mTxtMinute.setText(minute);
            mTxtSecond.setText(second);
            LogUtils.d(TAG, "devuser - initViewer - " + System.currentTimeMillis());
        }
    }

    public void updateTimer(long durationTime) {
        // Negative durations are ignored: nothing is stored and the display is unchanged.
        if (durationTime < 0) return;
        // Stored before the view check, so the value is kept even when no text views exist.
        PreferenceUtils.putLong("CURRENT_TIMER", durationTime);
        // The text views stay null until initViewer has run with a view, so early ticks only
        // update the stored value.
        if (mTxtMinute != null && mTxtSecond != null) {
            long minutes = TimeUnit.MILLISECONDS.toMinutes(durationTime);
            long seconds = TimeUnit.MILLISECONDS.toSeconds(durationTime) % 60;
            minute = (minutes < 10 ? "0" : "") + minutes;
            second = (seconds < 10 ? "0" : "") + seconds;
            mTxtMinute.setText(minute);
            mTxtSecond.setText(second);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // INSTANCE is cleared only if it still points to this fragment, so destroying an older
        // fragment later does not remove a newer one's registration.
        if (INSTANCE == this) INSTANCE = null;
        LogUtils.e(TAG, "destroy count down");
    }

    /**
     * Returns the fragment itself, which handles only the stop button and the assistance-alert
     * ids.
     */
    public View.OnClickListener getOnClickListener() {
        return this;
    }
}

package doro.assistance.app.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import doro.assistance.app.R;
import doro.assistance.app.services.DoroAssistanceService;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.PreferenceUtils;

/**
 * Second step of the "are you OK?" check, opened by RuokActivity's OK. OK ends the check with
 * nothing sent; when nobody answers the service's countdown raises the confirm-RUOK alarm (308).
 */
public class ConfirmRuokActivity extends Activity implements View.OnClickListener {

    private static final String KEY_SECONDS_LEFT = "SECONDS_LEFT";

    private TextView txtCountDown;
    private final Handler handler = new Handler();
    private int secondsLeft;
    private boolean isSignalOn = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (secondsLeft > 0) {
                secondsLeft--;
                RuokActivity.showSecondsLeft(ConfirmRuokActivity.this, txtCountDown, secondsLeft);
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.LIST_ACTIVITIES.add(this);
        PreferenceUtils.getInstance().init(this);
        PreferenceUtils.putBoolean("IS_CONFIRM_RUOK_OPEN", true);
        RuokActivity.showOverLockScreen(this);
        setContentView(R.layout.activity_ruok);

        String text = Constant.SETTING_OBJECT != null ? Constant.SETTING_OBJECT.getRukotxt() : null;
        ((TextView) findViewById(R.id.txt_ruok_message)).setText(TextUtils.isEmpty(text) ? getString(R.string.confirm_are_you_ok) : text);
        txtCountDown = (TextView) findViewById(R.id.txt_ruok_count_down);
        ((Button) findViewById(R.id.btn_ruok_ok)).setOnClickListener(this);

        isSignalOn = RuokActivity.startRuokSignal(this);
        if (savedInstanceState == null) {
            if (DoroAssistanceService.getInstance() != null) {
                DoroAssistanceService.getInstance().onRuokStartTimer();
            }
            secondsLeft = RuokActivity.getRuokSeconds();
        } else {
            secondsLeft = savedInstanceState.getInt(KEY_SECONDS_LEFT, RuokActivity.getRuokSeconds());
        }
        RuokActivity.showSecondsLeft(this, txtCountDown, secondsLeft);
        handler.postDelayed(tick, 1000);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SECONDS_LEFT, secondsLeft);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ruok_ok) {
            if (DoroAssistanceService.getInstance() != null) {
                DoroAssistanceService.getInstance().stopRuokCountdown();
            }
            PreferenceUtils.putBoolean("IS_CONFIRM_RUOK_OPEN", false);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(tick);
        if (isSignalOn) {
            RuokActivity.stopRuokSignal(this);
        }
        PreferenceUtils.putBoolean("IS_CONFIRM_RUOK_OPEN", false);
        Constant.LIST_ACTIVITIES.remove(this);
    }
}

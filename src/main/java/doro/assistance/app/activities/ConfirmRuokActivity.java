package doro.assistance.app.activities;

import android.text.TextUtils;

import doro.assistance.app.R;
import doro.assistance.app.utils.Constant;

/**
 * Second step of the "are you OK?" check, opened by RuokActivity's OK: the same screen, countdown
 * and signal with the rukotxt text. OK ends the check with nothing sent; when nobody answers the
 * service's countdown raises the confirm-RUOK alarm (308).
 */
public class ConfirmRuokActivity extends RuokActivity {

    @Override
    protected String getOpenKey() {
        // This step has its own key. The first step's onDestroy runs after this screen has started
        // and clears IS_RUOK_OPEN, which must not close this step's flag.
        return "IS_CONFIRM_RUOK_OPEN";
    }

    @Override
    protected String getRuokMessage() {
        String text = Constant.SETTING_OBJECT != null ? Constant.SETTING_OBJECT.getRukotxt() : null;
        return TextUtils.isEmpty(text) ? getString(R.string.confirm_are_you_ok) : text;
    }

    /**
     * Empty, so OK in the second step opens no further screen. The signal is left for onDestroy to
     * stop.
     */
    @Override
    protected void onAnswered() {
    }
}

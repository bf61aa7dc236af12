package doro.assistance.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import doro.assistance.app.R;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.LogUtils;
import doro.assistance.app.utils.PreferenceUtils;

/**
 * Message screen started through CommonUtils (ACK d text, waiting for the call-back, network and
 * low battery warnings); OK closes it.
 */
public class DisplayMessageActivity extends Activity {

    private static final String TAG = "DisplayMessageActivity";

    private TextView txtMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constant.LIST_ACTIVITIES.add(this);
        // Must run before showMessage reads the preferences and before onDestroy writes them.
        PreferenceUtils.getInstance().init(this);
        RuokActivity.showOverLockScreen(this);
        setContentView(R.layout.activity_display_message);

        txtMessage = (TextView) findViewById(R.id.txt_display_message);
        ((Button) findViewById(R.id.btn_display_message_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showMessage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the message now shown, because a reused screen gets its new
        // text here.
        setIntent(intent);
        showMessage(intent);
    }

    /**
     * Shows the message of whichever extra is present; an empty extra falls back to the copy its
     * starter kept in the preferences.
     */
    private void showMessage(Intent intent) {
        String message = null;
        // Only the first extra present counts, so STRING_EXTRA_MESSAGE wins over the other two.
        // Its stored copy is used only when STRING_EXTRA_ACKD is true; otherwise an empty message
        // stays empty.
        if (intent.hasExtra("STRING_EXTRA_MESSAGE")) {
            message = intent.getStringExtra("STRING_EXTRA_MESSAGE");
            if (TextUtils.isEmpty(message) && intent.getBooleanExtra("STRING_EXTRA_ACKD", false)) {
                message = PreferenceUtils.getString("MESSAGE_ACKD_OPEN", "");
            }
        } else if (intent.hasExtra("STRING_EXTRA_NOT_SEND_HB")) {
            message = intent.getStringExtra("STRING_EXTRA_NOT_SEND_HB");
            if (TextUtils.isEmpty(message)) {
                message = PreferenceUtils.getString("MESSAGE_NETWORK", "");
            }
        } else if (intent.hasExtra("STRING_EXTRA_LOW_BATTERY_MESSAGE")) {
            message = intent.getStringExtra("STRING_EXTRA_LOW_BATTERY_MESSAGE");
            if (TextUtils.isEmpty(message)) {
                message = PreferenceUtils.getString("MESSAGE_LOW_BATTERY_OPEN", "");
            }
        }
        LogUtils.d(TAG, "message " + message);
        // With none of the three extras, message is still null and the text is cleared.
        txtMessage.setText(message);
    }

    /**
     * Clears the open flags however the screen goes; a stale IS_DISPLAY_MESSAGE_OPEN would make
     * the assistance key ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // One screen serves all three messages, so all three flags are cleared whichever one was
        // shown.
        PreferenceUtils.putBoolean("IS_DISPLAY_MESSAGE_OPEN", false);
        PreferenceUtils.putBoolean("IS_DISPLAY_ACKD_OPEN", false);
        PreferenceUtils.putBoolean("IS_MESSAGE_NETWORK_OPEN", false);
        Constant.LIST_ACTIVITIES.remove(this);
    }
}

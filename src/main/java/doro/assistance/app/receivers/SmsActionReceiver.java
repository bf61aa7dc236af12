/*
 * Handles the sent and delivered callbacks for outgoing SMS. A sent callback logs success, or
 * appends a failure line with the result code to the app log, and then clears DoroTaskQueue's
 * running flag. A delivered callback is only logged.
 */
package doro.assistance.app.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import doro.assistance.app.services.DoroTaskQueue;
import doro.assistance.app.utils.CommonUtils;
import doro.assistance.app.utils.FileUtils;
import doro.assistance.app.utils.LogUtils;

public class SmsActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {


        if(intent.getAction().equals("SMS_SENT_ACTION")) {
            // The radio's result: anything but RESULT_OK is a failed send, recorded like the
            // failures CommonUtils.sendSMS meets itself.
            if (getResultCode() == Activity.RESULT_OK) {
                LogUtils.e("SMS", "Sent successfully.");
            } else {
                LogUtils.e("SMS", "Sending failed: " + getResultCode());
                FileUtils.writeAppend(CommonUtils.getLogFilePath(context),
                        CommonUtils.generateLogText("FALLBACK_SMS", "Failed to Send SMS: " + getResultCode()));
            }
            // Cleared on success and failure alike, so the queue is not left marked running once a
            // send attempt has ended.
            DoroTaskQueue.getInstance().setIsRunning(false);
        }else if(intent.getAction().equals("SMS_DELIVERED_ACTION")) {
            LogUtils.e("SMS", "Delivered successfully.");
        }
    }

}

package doro.assistance.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import doro.assistance.app.services.DoroTaskQueue;
import doro.assistance.app.utils.LogUtils;

public class SmsActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {


        if(intent.getAction().equals("SMS_SENT_ACTION")) {
            LogUtils.e("SMS", "Sent successfully.");
            DoroTaskQueue.getInstance().setIsRunning(false);
        }else if(intent.getAction().equals("SMS_DELIVERED_ACTION")) {
            LogUtils.e("SMS", "Delivered successfully.");
        }
    }

}

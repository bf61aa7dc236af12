/*
 * On ACTION_SHUTDOWN, appends a power-off line to the app log. If the service is running, it also
 * asks the service to send a switch-off alarm, unless a battery end-of-life alarm has already been
 * sent.
 */
package doro.assistance.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import doro.assistance.app.services.DoroAssistanceService;
import doro.assistance.app.utils.CommonUtils;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.FileUtils;

public class ShutdownDeviceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals(Intent.ACTION_SHUTDOWN)){

            String logInfo = CommonUtils.generateLogText("SYSTEM", "The phone is powering off. Shutdown all running Service now.");
            FileUtils.writeAppend(CommonUtils.getLogFilePath(context), logInfo);

			// Once SENT_BATTERY_EOL is set, the switch-off alarm is skipped, so the shutdown adds
			// no second alarm after the end-of-life one.
			if(DoroAssistanceService.getInstance() != null && !Constant.BATTERY.SENT_BATTERY_EOL){
				DoroAssistanceService.getInstance().sendSwitchOffAlarm();
			}
        }

    }
}

/*
 * On boot, clears the flag that records the initialization message as sent and waits three
 * seconds. It starts DoroAssistanceService only when the terms were accepted and STATUS is true. A
 * restart line is always appended to the app log file.
 */
package doro.assistance.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import doro.assistance.app.services.DoroAssistanceService;
import doro.assistance.app.utils.CommonUtils;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.FileUtils;
import doro.assistance.app.utils.LogUtils;
import doro.assistance.app.utils.PreferenceUtils;

public class BootCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        Constant.IS_SENT_INITIALIZATION_SYSTEM = false;
        try {
            // Holds up the rest of onReceive for 3000 ms; an interrupt is only printed and
            // processing continues.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

		LogUtils.e(this.getClass().getSimpleName(), "Boot completed");
		PreferenceUtils.getInstance().init(context);
		boolean isStart = PreferenceUtils.getBoolean("IS_TERMS_ARGEE", false);
		if (isStart) {
			boolean isActivated = PreferenceUtils.getBoolean("STATUS", false);
			if (isActivated) {
				context.startService(new Intent(context, DoroAssistanceService.class));
			}
		}
        String logInfo = CommonUtils.generateLogText("SYSTEM", "The phone is restarted, Start running the app now.");
        FileUtils.writeAppend(CommonUtils.getLogFilePath(context), logInfo);
	}

}

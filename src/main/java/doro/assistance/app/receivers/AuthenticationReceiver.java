/*
 * Reacts to activation and deactivation broadcasts when a DoroAssistanceAppActivity heads
 * LIST_ACTIVITIES: deactivation switches it to deactivated mode, activation sends it home. For
 * every non-empty action, unknown ones included, it then starts DoroAssistanceService and asks an
 * existing instance to show its notification.
 */
package doro.assistance.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import doro.assistance.app.activities.DoroAssistanceAppActivity;
import doro.assistance.app.services.DoroAssistanceService;
import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.LogUtils;

public class AuthenticationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (!TextUtils.isEmpty(action)) {
			switch (action) {
			case "doro.DEACT":
				LogUtils.e(this.getClass().getSimpleName(), "SMS_DEACTIVATION");
				if(Constant.LIST_ACTIVITIES!= null && Constant.LIST_ACTIVITIES.size() > 0 && Constant.LIST_ACTIVITIES.get(0) != null && Constant.LIST_ACTIVITIES.get(0) instanceof DoroAssistanceAppActivity){
					((DoroAssistanceAppActivity)Constant.LIST_ACTIVITIES.get(0)).goToDeactivatedMode();
				}

				break;

			case "doro.ACT":
				if(Constant.LIST_ACTIVITIES!= null && Constant.LIST_ACTIVITIES.size() > 0 && Constant.LIST_ACTIVITIES.get(0) != null && Constant.LIST_ACTIVITIES.get(0) instanceof DoroAssistanceAppActivity){
					((DoroAssistanceAppActivity)Constant.LIST_ACTIVITIES.get(0)).goToHome();
				}

				break;

			default:
				break;
			}
			// Run DoroAssistanceService
			context.startService(new Intent(context, DoroAssistanceService.class));

			// startService is asynchronous, so on a first start getInstance can still be null
			// here. The notification is then shown only by an instance that was already running.
			if(DoroAssistanceService.getInstance() != null){
				DoroAssistanceService.getInstance().showServiceNotification();
			}
		}

	}



}

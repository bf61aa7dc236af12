/*
 * Cancels each outgoing call it receives by clearing the result data. It first sets the
 * waiting-for-incoming-call flag and logs the dialled number.
 */
package doro.assistance.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.LogUtils;

public class OutgoingCallReceiver extends BroadcastReceiver {

	public OutgoingCallReceiver() {

	}

	private String number;

	@Override
	public void onReceive(Context context, Intent intent) {

		Constant.IS_WAITTING_INCOMMING_CALL = true;
		number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		LogUtils.e("OutgoingCallReceiver", number);
		// A null result data tells the system not to place the call.
		setResultData(null);
		LogUtils.e("OutgoingCallReceiver", "Outgoing Call Blocked");
	}
}

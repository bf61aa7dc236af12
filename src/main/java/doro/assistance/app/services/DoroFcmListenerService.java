/*
 * Receives Firebase push messages, keeps the CPU awake for a short time, and passes the data
 * payload's "message" value to DoroAssistanceService; if no service instance exists, the message
 * is dropped.
 */
package doro.assistance.app.services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import doro.assistance.app.utils.CommonUtils;

/**
 * Firebase notification service.
 */
public class DoroFcmListenerService
        extends FirebaseMessagingService {

    /**
     * Five seconds in milliseconds (1000 × 5 = 5000), passed to CommonUtils.keepCPUOn for each
     * message.
     */
    private static final Long LOCK_TIMEOUT = 1000L * 5;

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message == null) {
            return;
        }

        CommonUtils.keepCPUOn(this, LOCK_TIMEOUT);

        String msg = message.getData().get("message");

        if (DoroAssistanceService.getInstance() != null)
            DoroAssistanceService.getInstance().handleGcmMessage(msg);
    }
}

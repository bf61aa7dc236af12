package doro.assistance.core.events;

import doro.assistance.core.objects.dto.AlarmMessage;
import doro.assistance.core.objects.dto.DoroObject;

/**
 * Interface for HTTP messages from DA
 */

public interface HttpRestListener {
    /**
     * Event on get response from HTTP request
     * @param rp, parsed response object
     * @param status, HTTP status code
     * @param responseString, HTTP response string
     * @param alarmMessage, alarm message to send
     */
    void onReceiveResponse(DoroObject rp, int status, String responseString, AlarmMessage alarmMessage);

    /**
     * Event on get error from HTTP request
     */
    void onError();
}

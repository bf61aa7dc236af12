package doro.assistance.core.events;

import doro.assistance.core.objects.dao.SettingObject;
import doro.assistance.core.objects.dto.AckType;
import doro.assistance.core.objects.dto.AlarmMessage;
import doro.assistance.core.objects.dto.ScaipMessageResponse;

import java.util.List;

/**
 * Interface for listening events from DA
 */

public interface AckCommandListener {
    /**
     * Event on receiving heartbeat response
     *
     * @param recipient is a phone number
     */
    void onHeartBeat(String recipient);

    /**
     * Event on receiving send event log to DA
     *
     * @param recipient is a phone number
     */
    void onReceivedEventLogRequest(String recipient);

    /**
     * Event on server posted execute remote settings
     */
    void onRemoteSettings(String recipient, int port);

    /**
     * Called when the server confirms the remote settings completed.
     */
    void onRemoteSuccess();

    /**
     * Event on server posted display message
     */
    void onDisplayMessage(String message);

    /**
     * Event on server posted update settings
     */
    void onUpdateSetting(SettingObject settingObject);

    /**
     * Event on getting error for alarm service
     */
    void onSendingAlarmError(AlarmMessage alarmMessage);

    /**
     * Event on getting error
     */
    void onError(String message);

    /**
     * Called with the alarm that should be resent by SMS when the primary transport fails.
     */
    void onFallbackSMS(AlarmMessage alarmMessage);

    /**
     * Event on server posted remote factory settings
     */
    void onFactorySettings(String recipient, int port);

    /**
     * Event on receiving ACK 0
     */
    void onAckZero();

    /**
     * Event on receiving receivedRUOKRequest
     */
    void onReceivedRUOKRequest();

    /**
     * Event on success connect to the IP address from DA
     *
     * @param ipPort, IP and port in string format
     */
    void onIpConnectionSuccess(String ipPort);

    /**
     * Event on receiving scaip alarm
     *
     * @param scaipResonse, scaip Response
     * @param field,        response field reported: "snu", "mre" or "cre"
     * @param code,         value of that field
     */
    void onScaipAlarm(ScaipMessageResponse scaipResonse, String field, int code, String recipient);

    /**
     * Event on receiving scaip call
     *
     * @param listPhoneCall,          list of phone call number received
     * @param timeAcceptIncomingCall, wait before the incoming call is accepted
     * @param ackType,                type of ack
     * @param alarmCode,              code of the alarm sent
     * @param privateMode,            private mode requested by the ack
     */
    void onIncomingCall(List<String> listPhoneCall, int timeAcceptIncomingCall, AckType ackType, String alarmCode, boolean privateMode);

    /**
     * Event on on receiving outgoing call
     *
     * @param recipient, phone number
     * @param ackType,   type of ack
     * @param alarmCode, code of the alarm sent
     */
    void onOutgoingCall(String recipient, AckType ackType, String alarmCode);
}

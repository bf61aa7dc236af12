package doro.assistance.core.connections;

import doro.assistance.core.events.AckCommandListener;
import doro.assistance.core.events.MessageCommandListener;
import doro.assistance.core.exceptions.DoroException;
import doro.assistance.core.objects.dao.SettingObject;
import doro.assistance.core.objects.dto.AlarmMessage;
import doro.assistance.core.protocols.ProtocolHandler;
import doro.assistance.core.protocols.ProtocolHandlerFactory;

/**
 * Handle the DA connection, and notify the sending result to the listener
 * DoroHub is an interface between the UI and core module
 */
public class DoroHub {
    private static DoroHub instance;
    private AckCommandListener ackCommandListener;
    private MessageCommandListener smsCommandListener;

    private DoroHub() {
        // The constructor records itself as the shared instance, so getInstance returns the first
        // object made on every later call.
        instance = this;
    }

    public static DoroHub getInstance() {
        // The check is not synchronized; two threads calling at once can each create an instance,
        // and the last one wins.
        if (instance == null) {
            return new DoroHub();
        }
        return instance;
    }

    /**
     * Set AckCommandListener to listen the ack from DA
     *
     * @param ackCommandListener, AckCommandListener is an interface used to receive ack from DA
     */
    public void setAckCommandListener(AckCommandListener ackCommandListener) {
        this.ackCommandListener = ackCommandListener;
    }

    /**
     * Set MessageCommandListener to listen message from DA
     *
     * @param smsCommandListener MessageCommandListener is an interface used to receive message from DA
     */
    public void setMessageCommandListener(MessageCommandListener smsCommandListener) {
        this.smsCommandListener = smsCommandListener;
    }

    /**
     * Send alarm to DA
     * @param alarmMessage, alarm message object want to send
     * @param imei, device IMEI
     * @param telArc, phone number of the alarm receiving centre
     * @param gatewayType, smode setting choosing the protocol
     * @param host, host said by DA
     * @param port, port said by DA
     */
    public void sendAlarmForAssistant(AlarmMessage alarmMessage, String imei, String telArc, String gatewayType, String host, int port) {
        // A new handler is created per call; listeners must be set beforehand because each handler
        // copies the current one.
        ProtocolHandler protocolHandler = ProtocolHandlerFactory.getProtocolHandler(gatewayType, host, port);
        protocolHandler.setCommandListener(ackCommandListener);
        protocolHandler.sendAlarmForAssistance(alarmMessage, imei, telArc);
    }

    /**
     *  Handle direct IP send heartbeat
     * @param heartbeatMessage, alarm message object want to send
     * @param imei, device IMEI
     * @param telArc, phone number of the alarm receiving centre
     * @param host, host said by DA
     * @param port, port said by DA
     */
    public void sendHeartbeat(AlarmMessage heartbeatMessage, String imei, String telArc, String host, int port) {
        // The heartbeat always goes through the SCAIP handler with the flag true, whatever
        // transport alarms use.
        ProtocolHandler protocolHandler = ProtocolHandlerFactory.getScaipProtocolHandler(true, host, port);
        protocolHandler.setCommandListener(ackCommandListener);
        protocolHandler.sendAlarmForAssistance(heartbeatMessage, imei, telArc);
    }

    /**
     * Handle SMS from DA
     *
     * @param smsCommand, content of SMS
     * @param imei, device IMEI
     * @param host, The host IP said by DA to prepare to setup
     * @param port, The port said by DA for SMS
     * @param settingObject, store settings after update success
     */
    public void handleSMS(String smsCommand, String imei, String host, int port, SettingObject settingObject, String adminNumber) {

        // Get protocol handler based on the host and port
        ProtocolHandler dsipProtocolHandler = ProtocolHandlerFactory.getDsipProtocolHandler(host, port);
        // Both listeners are attached before handling, since parsing can report through either of
        // them.
        dsipProtocolHandler.setSMSCommandListener(smsCommandListener);
        dsipProtocolHandler.setCommandListener(ackCommandListener);
        try {
            // Call handle SMS in core module
            dsipProtocolHandler.handleSms(smsCommand, imei, settingObject, adminNumber);
        } catch (DoroException e) {
            e.printStackTrace();
            // Protocol errors reach the SMS listener; a null listener here throws inside the
            // catch.
            smsCommandListener.onError(e.getMessage());
        }
    }

    /**
     * Handle the push notification
     *
     * @param payload,       payload said by DA
     * @param host,          The host IP said by DA to prepare to setup
     * @param port,          The port said by DA for SMS
     * @param imei,          device IMEI
     */
    public void handlePushNotification(String payload, String host, int port, String imei) {
        ProtocolHandler dsipProtocolHandler = ProtocolHandlerFactory.getDsipProtocolHandler(host, port);
        dsipProtocolHandler.setCommandListener(ackCommandListener);
        dsipProtocolHandler.setSMSCommandListener(smsCommandListener);
        dsipProtocolHandler.handlePushNotification(payload, imei);
    }

    /**
     * Handle remote setting from DA
     *
     * @param settingObject, store settings after update success
     * @param alarmMessage,  alarm message object want to send
     * @param host,          The host IP said by DA to prepare to setup
     * @param port,          The port said by DA for SMS
     */
    public void doRemoteSettings(SettingObject settingObject, AlarmMessage alarmMessage, String host, int port) {
        ProtocolHandler dsipProtocolHandler = ProtocolHandlerFactory.getDsipProtocolHandler(host, port);
        dsipProtocolHandler.setCommandListener(ackCommandListener);
        // Only the ack listener is attached; remote-settings results come back through
        // AckCommandListener.
        dsipProtocolHandler.startRemoteSettings(alarmMessage, settingObject, host, port);
    }
}

/*
 * Base class for the protocol handlers. Subclasses fill messageHandler and dataTransport in their
 * constructors, and callers attach both listeners through the setters before any traffic starts,
 * because subclass callbacks use the listeners. The four abstract operations cover sending an
 * alarm, starting remote settings, and decoding SMS and push commands.
 */
package doro.assistance.core.protocols;

import doro.assistance.core.events.AckCommandListener;
import doro.assistance.core.events.MessageCommandListener;
import doro.assistance.core.exceptions.DoroException;
import doro.assistance.core.messages.DaMessageHandler;
import doro.assistance.core.objects.dao.SettingObject;
import doro.assistance.core.objects.dto.AlarmMessage;
import doro.assistance.core.transports.DataTransport;

public abstract class ProtocolHandler {

    public enum ProtocolType{
        DSIP, SCAIP
    }

    protected DaMessageHandler messageHandler;
    protected DataTransport dataTransport;
    /**
     * Receives the outcomes that come from server responses and from connection requests.
     */
    protected AckCommandListener ackCommandListener;
    /**
     * Receives the results and errors from SMS and push command handling.
     */
    protected MessageCommandListener messageCommandListener;

    public DaMessageHandler getMessageHandler(){return messageHandler;}

    public abstract void sendAlarmForAssistance(AlarmMessage alarmMessage, String imeiCode, String arc);
    public abstract void startRemoteSettings(AlarmMessage alarmMessage, SettingObject oldSetting, String ip, int port);
    public abstract void handleSms(String smsCommand, String imei, SettingObject oldSetting, String sender) throws DoroException;
    public abstract void handlePushNotification(String pushMessage, String imei);

    public void setCommandListener(AckCommandListener ackCommandListener) {
        this.ackCommandListener = ackCommandListener;
    }

    public void setSMSCommandListener(MessageCommandListener messageCommandListener) {
        this.messageCommandListener = messageCommandListener;
    }

}

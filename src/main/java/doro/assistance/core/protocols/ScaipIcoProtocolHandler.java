/*
 * Sends heartbeat requests over a SIP transport in the IcoXmlMessageHandler format and relays the
 * replies to the ack listener's onHeartBeat. The handler is its own transport listener, so
 * responses, info messages and errors all arrive on this object. Errors are only logged, and the
 * SMS, push and remote-setting operations do nothing.
 */
package doro.assistance.core.protocols;

import doro.assistance.app.utils.LogUtils;
import doro.assistance.core.events.DoroHubListener;
import doro.assistance.core.exceptions.DoroException;
import doro.assistance.core.messages.IcoXmlMessageHandler;
import doro.assistance.core.objects.dao.SettingObject;
import doro.assistance.core.objects.dto.AlarmMessage;
import doro.assistance.core.objects.dto.HeartbeatMessageRequest;
import doro.assistance.core.transports.SipTransport;

public class ScaipIcoProtocolHandler extends ProtocolHandler implements DoroHubListener{

    private static final String TAG = ScaipIcoProtocolHandler.class.getName();

    public ScaipIcoProtocolHandler(String host, int port) {
        messageHandler = new IcoXmlMessageHandler();
        // Passing this registers the handler for transport callbacks, and the message handler is
        // attached right after so the transport uses the same format.
        dataTransport = new SipTransport(host, port, this);
        dataTransport.setMessageHandler(messageHandler);
    }

    @Override
    public void sendAlarmForAssistance(AlarmMessage alarmMessage, String gatewayId, String destination) {
        // The cast requires a HeartbeatMessageRequest, so any other subtype throws
        // ClassCastException; null passes the cast, and then nothing is sent.
        HeartbeatMessageRequest sipMessage = (HeartbeatMessageRequest) alarmMessage;
        if(sipMessage != null) {
            System.out.print("HANDLE Heartbeat");
            String data = messageHandler.pack(sipMessage);
            dataTransport.sendData(data);
        }
    }

    @Override
    public void handlePushNotification(String pushNotification, String imei) {

    }

    @Override
    public void handleSms(String smsCommand, String imei, SettingObject oldSetting, String sender) throws DoroException {

    }

    @Override
    public void startRemoteSettings(AlarmMessage alarmMessage, SettingObject oldSetting, String ip, int port) {

    }

    @Override
    public void onResponseReceived(Object response) {
        // Null responses are ignored; otherwise the response's toString is passed on, so
        // ackCommandListener must be set first.
        if(response == null){
            return;
        }
        ackCommandListener.onHeartBeat(response.toString());
    }

    @Override
    public void onError(String errorMsg) {
        LogUtils.e(TAG, errorMsg);
    }

    @Override
    public void onUpdateSetting(Object settingObject) {
        System.out.print("onUpdateSetting");
    }

    @Override
    public void onInfoResponseReceived(String info) {
        System.out.print("HEARTBEAT SUCCSESSFULLY");
        ackCommandListener.onHeartBeat(info);
    }

    @Override
    public void onRemoteSuccess() {

    }
}

/*
 * Sends SCAIP alarms over SIP and turns SCAIP replies into listener calls. The constructor builds
 * an XML message handler and a SipTransport, and hands both of them the same handler and this
 * object as the listener. sendAlarmForAssistance packs a ScaipAlarmMessage into text and gives it
 * to the transport. Replies come back through onResponseReceived, which reads the snu, mre, cre
 * and tnu fields and forwards at most one classified result to the inherited ackCommandListener.
 * Errors and setting updates go to that same listener.
 */
package doro.assistance.core.protocols;

import doro.assistance.core.events.DoroHubListener;
import doro.assistance.core.exceptions.DoroException;
import doro.assistance.core.messages.XmlMessageHandler;
import doro.assistance.core.objects.dao.SettingObject;
import doro.assistance.core.objects.dto.AlarmMessage;
import doro.assistance.core.objects.dto.ScaipAlarmMessage;
import doro.assistance.core.objects.dto.ScaipMessageResponse;
import doro.assistance.core.transports.SipTransport;
import doro.assistance.core.util.Strings;

public class ScaipProtocolHandler extends ProtocolHandler implements DoroHubListener {


    /**
     * The message handler is created first because the transport needs it set right away. Passing
     * this to SipTransport routes replies back to the callbacks below.
     */
    public ScaipProtocolHandler(String host, int port) {
        this.messageHandler = new XmlMessageHandler();
        this.dataTransport = new SipTransport(host,port, this);
        this.dataTransport.setMessageHandler(messageHandler);
    }


    public void sendAlarmForAssistance(AlarmMessage message, String imeiCode, String arc) {
        try {
            // An AlarmMessage of another type throws ClassCastException here, which is caught
            // below and only printed, so nothing is sent. A null message passes the cast and is
            // then skipped by the null check.
            ScaipAlarmMessage scaipMessage = (ScaipAlarmMessage) message;
            if (scaipMessage != null){
                System.out.print("handleScaipAlarm");
                dataTransport.sendData(messageHandler.pack(scaipMessage));
            }

        } catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    public void startRemoteSettings(AlarmMessage message, SettingObject setting, String ip, int port) {
    }

    @Override
    public void onResponseReceived(Object message) {
        System.out.print("onResponseReceived");
        if (message == null) return;
        // A message of any other type throws ClassCastException out of this method.
        ScaipMessageResponse response = (ScaipMessageResponse) message;
        // A missing or empty snu produces no callback at all.
        if (!Strings.isEmpty(response.snu)) {
            // Text that is not a number throws NumberFormatException out of the method.
            int snu = Integer.valueOf(response.snu);
            // Example: snu "4" reports ("snu", 4), "5" and "6" both report ("snu", 6), and "0"
            // goes on to check mre and cre.
            switch (snu) {
                case 0:
                    // cre 0 - 60 and 61 are passed on as they are, 62 only together with tnu
                    if (!Strings.isEmpty(response.mre)) {
                        // An mre such as "3" leads on to the cre checks. An mre of "0" or a
                        // negative one reports ("mre", 0), the same as a missing mre.
                        if (Integer.valueOf(response.mre) > 0) {
                            // A missing cre, or a cre below 0 or above 62, ends with no callback.
                            if (!Strings.isEmpty(response.cre)) {
                                int cre = Integer.valueOf(response.cre);
                                if(cre >=0 && cre <= 60){
                                    ackCommandListener.onScaipAlarm(response, "cre", cre, null);
                                } else if (cre == 61){
                                    ackCommandListener.onScaipAlarm(response, "cre", 61, null);
                                } else if (cre ==62) {
                                    if (!Strings.isEmpty(response.tnu)){
                                        // The tnu text is passed as the fourth argument. Without
                                        // it, cre 62 is dropped.
                                        ackCommandListener.onScaipAlarm(response, "cre", 62, response.tnu);
                                    }

                                }

                            }

                        } else {
                            ackCommandListener.onScaipAlarm(response, "mre", 0, null);
                        }
                    } else {
                        ackCommandListener.onScaipAlarm(response, "mre", 0, null);
                    }
                    break;
                case 4:
                    ackCommandListener.onScaipAlarm(response, "snu", 4, null);
                    break;
                case 5:
                case 6:
                    ackCommandListener.onScaipAlarm(response, "snu", 6, null);
                    break;
                default:
                    // Any other snu, for example 1 or 7, is forwarded unchanged.
                    ackCommandListener.onScaipAlarm(response, "snu", snu, null);
                    break;
            }
        }

    }

    @Override
    public void onError(String message) {
        ackCommandListener.onError(message);
    }

    @Override
    public void onRemoteSuccess() {

    }

    @Override
    public void onUpdateSetting(Object setting) {
        // A setting of any other type throws ClassCastException before the listener is called.
        SettingObject settingObject = (SettingObject)setting;
        ackCommandListener.onUpdateSetting(settingObject);
    }

    @Override
    public void onInfoResponseReceived(String message) {
        System.out.print("infoMessage");
    }

    @Override
    public void handleSms(String smsCommand, String imei, SettingObject settingObject, String sender) throws DoroException {

    }

    @Override
    public void handlePushNotification(String pushMessage, String imei) {

    }
}

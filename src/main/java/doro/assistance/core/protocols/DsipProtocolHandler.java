/*
 * Packs outgoing alarms and remote-setting requests with a JSON or XML message handler, chosen
 * from the host string, and sends them over a socket transport. Server acknowledgements come back
 * through an anonymous listener and become calls on the ack listener. Inbound SMS and push texts
 * are unpacked by the same handler, checked against a password generated from the IMEI, and
 * dispatched by object type to the ack or message listener. sendAlarmForAssistance stores the
 * alarm and ARC number that the acknowledgement callback reads later, so each ack is interpreted
 * against the most recently sent alarm.
 */
package doro.assistance.core.protocols;

import doro.assistance.app.services.DoroAssistanceService;
import doro.assistance.app.utils.CommonUtils;
import doro.assistance.app.utils.LogUtils;
import doro.assistance.core.events.DoroHubListener;
import doro.assistance.core.exceptions.DoroException;
import doro.assistance.core.messages.DaMessageHandler;
import doro.assistance.core.messages.DoroXmlMessageHandler;
import doro.assistance.core.messages.JsonMessageHandler;
import doro.assistance.core.objects.dao.SettingObject;
import doro.assistance.core.objects.dto.AckMessage;
import doro.assistance.core.objects.dto.Activation;
import doro.assistance.core.objects.dto.AlarmMessage;
import doro.assistance.core.objects.dto.Deactivation;
import doro.assistance.core.objects.dto.DoroObject;
import doro.assistance.core.objects.dto.GpsRequest;
import doro.assistance.core.objects.dto.IpConnectionRequest;
import doro.assistance.core.objects.dto.ReadMessage;
import doro.assistance.core.objects.dto.RemoteCommand;
import doro.assistance.core.objects.dto.RtConnectionRequest;
import doro.assistance.core.objects.dto.Ruok;
import doro.assistance.core.objects.dto.WriteMessage;
import doro.assistance.core.transports.SocketDataTransport;
import doro.assistance.core.transports.remotesetting.RemoteSettingHandleRead;
import doro.assistance.core.util.CoreCommonUtils;
import doro.assistance.core.util.Strings;

import java.util.ArrayList;
import java.util.List;

public class DsipProtocolHandler extends ProtocolHandler {

    /**
     * Last alarm passed to sendAlarmForAssistance; the ack callback takes the first alarm's
     * message from it as the alarm code.
     */
    private AlarmMessage alarmMessage;
    private String imei;
    /**
     * Setting object stored by startRemoteSettings and handed to the transport with the
     * remote-setting request.
     */
    private SettingObject settingObject;
    /**
     * ARC number stored by sendAlarmForAssistance; it stays null until an alarm has been sent, and
     * that null is what replaces TELARC if an ack arrives first.
     */
    private String telArc;

    public DsipProtocolHandler(String host, int serverPort) {
        // Get correct message handler
        if(host.contains("http") || host.contains("https")){
            messageHandler = new JsonMessageHandler();
        }else{
            messageHandler = new DoroXmlMessageHandler();
        }

        // The listener runs when the socket transport delivers responses, and it reads the alarm
        // fields set by sendAlarmForAssistance and the listeners set on the base class.
        dataTransport = new SocketDataTransport(host, serverPort, new DoroHubListener() {

            @Override
            public void onResponseReceived(Object response) {
                // Only AckMessage responses are handled, and only when an ack listener is set; any
                // other response is dropped without a callback.
                if (response != null && response instanceof AckMessage) {
                    if (ackCommandListener != null) {
                        CommonUtils.removeKeepCPUOn(DoroAssistanceService.getInstance());
                        AckMessage ackMessage = (AckMessage) response;

                        // Only the XML format reports the raw acknowledgement as an IP connection
                        // success, and it does so before the ack type is dispatched.
                        if (messageHandler instanceof DoroXmlMessageHandler) {
                            ackCommandListener.onIpConnectionSuccess(ackMessage.toDoroXmlString());
                        }

                        // A new list is built, so the placeholder swap below leaves the ack's own
                        // list unchanged; a null or empty phone list leaves it empty.
                        List<String> ccList = new ArrayList<>();
                        if (ackMessage.getPhoneNumbers() != null && ackMessage.getPhoneNumbers().size() > 0) {
                            ccList.addAll(ackMessage.getPhoneNumbers());
                        }
                        // Replace the TELARC placeholder with the actual ARC number
                        int idxAck = ccList.indexOf("TELARC");
                        // Only the first TELARC entry is replaced, so [TELARC, N1] becomes [arc,
                        // N1], and a second TELARC entry would stay as it is.
                        if (idxAck >= 0) {
                            ccList.set(idxAck, telArc);
                        }
                        if (ackCommandListener != null) {
                            // The alarm code stays empty when no alarm was sent or the alarm holds
                            // no entries; otherwise it is the message of the first alarm.
                            String alarmCode = "";
                            if (alarmMessage != null && alarmMessage.getAlarms() != null && alarmMessage.getAlarms().size() > 0) {
                                alarmCode = alarmMessage.getAlarms().get(0).getAlarmMessage();
                            }
                            // Cases that return skip onAckZero, while cases that break, and any
                            // type not listed, end in onAckZero. So type d shows its message and
                            // then also reports ack zero, and r or s with an empty number list
                            // reports only ack zero.
                            switch (ackMessage.getAckType()) {
                                case a:
                                case b:
                                    System.out.println("INCOMING CALL..." + ackMessage.getAckType());
                                    // The whole number list is passed on, together with the accept
                                    // time and private-mode flag taken from the ack.
                                    ackCommandListener.onIncomingCall(ccList, ackMessage.getTimeAcceptIncomingCall(), ackMessage.getAckType(), alarmCode, ackMessage.isPrivateMode());
                                    return;
                                /* OUTGOING CALL */
                                case r:
                                case s:
                                    // Without a number there is no one to call: handled as ACK 0
                                    if (!ccList.isEmpty()) {
                                        System.out.println("OUTGOING CALL..." + ackMessage.getAckType());
                                        // Only the first number is dialled; later entries in the
                                        // list are not used here.
                                        ackCommandListener.onOutgoingCall(ccList.get(0), ackMessage.getAckType(), alarmCode);
                                        return;
                                    }
                                    break;
                                case c:
                                    // Do not handle
                                    break;
                                case d:
                                    System.out.println("DISPLAY MESSAGE..." + ackMessage.getAckType());
                                    ackCommandListener.onDisplayMessage(ackMessage.getMessage());
                                    break;
                                case t:
                                    System.out.println("REMOTE SETTING..." + ackMessage.getAckType());
                                    // Needs a non-empty IP and a positive port; otherwise nothing
                                    // is called, and because the case returns, onAckZero is not
                                    // reached either.
                                    if(!Strings.isEmpty(ackMessage.getIp()) && ackMessage.getPort() > 0){
                                        ackCommandListener.onRemoteSettings(ackMessage.getIp(), ackMessage.getPort());
                                    }
                                    return;
                                case u:
                                    System.out.println("FACTORY SETTING..." + ackMessage.getAckType());
                                    if(!Strings.isEmpty(ackMessage.getIp()) && ackMessage.getPort() > 0){
                                        ackCommandListener.onFactorySettings(ackMessage.getIp(), ackMessage.getPort());
                                    }
                                    return;
                                case j:
                                    System.out.println("PRODUCT EVENT..." + ackMessage.getAckType());
                                    // For this type the IP field holds a URL. A value without http
                                    // is dropped with no callback, and onAckZero is not called.
                                    if(ackMessage.getIp() != null && !ackMessage.getIp().isEmpty() && (ackMessage.getIp().contains("http") || ackMessage.getIp().contains("https"))){
                                        // Handle Product Event
                                        ackCommandListener.onReceivedEventLogRequest(ackMessage.getIp());
                                    }
                                    return;
                                case k:
                                    System.out.println("RUOK..." + ackMessage.getAckType());
                                    // Handle RUOK
                                    ackCommandListener.onReceivedRUOKRequest();
                                    return;
                            }
                            ackCommandListener.onAckZero();
                        }
                    }
                }

            }

            @Override
            public void onInfoResponseReceived(String info) {
            }

            @Override
            public void onError(String errorMsg) {
                // Transport errors are forwarded as they are to the ack listener, which must be
                // set by then.
                if (dataTransport != null) {
                    ackCommandListener.onError(errorMsg);
                }
            }

            @Override
            public void onUpdateSetting(Object settingObject) {
                // The cast requires a SettingObject; any other non-null type throws
                // ClassCastException here.
                SettingObject newSetting = (SettingObject) settingObject;
                ackCommandListener.onUpdateSetting(newSetting);
            }

            @Override
            public void onRemoteSuccess() {
                ackCommandListener.onRemoteSuccess();
            }
        });
        dataTransport.setMessageHandler(messageHandler);
    }

    @Override
    public void sendAlarmForAssistance(AlarmMessage alarmMessage, String imei, String telArc) {
        this.alarmMessage = alarmMessage;
        this.imei = imei;
        this.telArc = telArc;
        final String message = getMessageHandler().pack(this.alarmMessage);

        // The reply does not come back as a return value; it arrives through onResponseReceived.
        dataTransport.sendData(message);
    }

    @Override
    public void startRemoteSettings(AlarmMessage alarmMessage, SettingObject settingObject, String ip, int port){
        this.settingObject = settingObject;
        try{
            String packet = messageHandler.pack(alarmMessage);
            LogUtils.e(getClass().getSimpleName(), "Start remote settings " + packet);
            dataTransport.startRemoteSetting(packet, this.settingObject, true, ip, port);
        }catch (Exception e){
            System.out.println(e.getMessage());
        }
    }

    @Override
    public void handleSms(String smsCommand, String imei, SettingObject oldSetting, String sender) throws DoroException {
        String generatedPass = CoreCommonUtils.generatePASS(imei);

        // Without a generated password no command could be verified, so processing stops before
        // decoding.
        if (generatedPass == null || generatedPass.isEmpty()) {
            messageCommandListener.onError("generatedPass is null");
            return;
        }

        DaMessageHandler messageHandler = getMessageHandler();
        if (messageHandler == null) {
            messageCommandListener.onError("messageHandler is null");
            return;
        }
        DoroObject doroObject = null;
        try {
            // Any exception from decoding is reported through its message instead of being thrown
            // to the caller.
            doroObject = messageHandler.unpack(smsCommand);
        } catch (Exception e) {
            messageCommandListener.onError(e.getMessage());
            return;
        }
        // A read request is answered with the current values from oldSetting, packed into one or
        // more reply packets.
        if (doroObject instanceof ReadMessage) {
            ReadMessage readMessage = (ReadMessage) doroObject;
            List<RemoteCommand> listCommand = readMessage.getListRemoteSetting();
            if(listCommand == null || listCommand.isEmpty()){
                messageCommandListener.onError("listCommand is null");
                return;
            }
            // check pass
            boolean isValidPass = false;
            // Only the first entry tagged pass is checked and removed, and the loop breaks right
            // after the removal, so iteration never continues over the changed list. For example,
            // [pass, X] leaves [X], while [pass] alone leaves an empty list and fails the check
            // below.
            for(RemoteCommand command : listCommand){
                if(command.getSettingTag().equals("pass")){
                    listCommand.remove(command);
                    if(command.getSettingValue().equals(generatedPass)){
                        isValidPass = true;
                    }
                    break;
                }
            }
            // A read also needs oldSetting, because the reply values are taken from it.
            if(!isValidPass || listCommand.size() <= 0 || oldSetting == null){
                messageCommandListener.onError("Pass is not correct or listCommand is null");
                return;
            }
            // readQuery builds the reply entries from the request and the current settings; an
            // empty result is reported as an error.
            List<RemoteCommand> sendList = RemoteSettingHandleRead.readQuery(readMessage, oldSetting);
            if(sendList == null || sendList.isEmpty()){
                messageCommandListener.onError("sendList is null");
                return;
            }
            List<String> responsePacketList = RemoteSettingHandleRead.buildResponsePacket(sendList, oldSetting.getTrx());
            // Each packet goes out as a separate onReadCommand call addressed to the original
            // sender, in list order.
            for(String s : responsePacketList){
                messageCommandListener.onReadCommand(s, sender);
            }
        } else if (doroObject instanceof WriteMessage) {

            // A write needs only a valid password and at least one other command. It does not use
            // oldSetting, and applying the change is left to the listener.
            WriteMessage writeMessage = (WriteMessage) doroObject;
            List<RemoteCommand> listCommand = writeMessage.getListRemoteSetting();
            if(listCommand == null || listCommand.isEmpty()){
                messageCommandListener.onError("listCommand is null");
                return;
            }
            // check pass
            boolean isValidPass = false;
            for(RemoteCommand command : listCommand){
                if(command.getSettingTag().equals("pass")){
                    listCommand.remove(command);
                    if(command.getSettingValue().equals(generatedPass)){
                        isValidPass = true;
                    }
                    break;
                }
            }
            if(!isValidPass || listCommand.size() <= 0){
                messageCommandListener.onError("Pass is not correct or listCommand is null");
                return;
            }

            messageCommandListener.onWriteCommand(writeMessage);
        } else if (doroObject instanceof IpConnectionRequest) {
            IpConnectionRequest ipConnectionRequest = (IpConnectionRequest) doroObject;
            if (generatedPass.equals(ipConnectionRequest.getPASS())) {
                String ip = "";
                int port = -1;
                // An address that contains http is kept whole and its port stays -1. Otherwise it
                // must be host:port with a numeric port: host:8080 gives ip host and port 8080,
                // host or host:abc is rejected, and text after a second colon is ignored. A digit
                // string too large for an int makes parseInt throw NumberFormatException.
                if (ipConnectionRequest.getADDR().contains("https") || ipConnectionRequest.getADDR().contains("http")) {
                    ip = ipConnectionRequest.getADDR();
                } else {
                    String[] tempIP = ipConnectionRequest.getADDR().split(":");
                    if (tempIP.length < 2 || !tempIP[1].matches("\\d+")) {
                        messageCommandListener.onError("ADDR is not ip:port");
                        return;
                    }
                    ip = tempIP[0];
                    port = Integer.parseInt(tempIP[1]);
                }
                // Actions are compared by their string form. t goes to remote settings, u to
                // factory settings, and j to the event-log request with the full, unsplit ADDR;
                // any other action does nothing.
                if (ipConnectionRequest.getAction().toString().equals(IpConnectionRequest.ConnectionRequestType.t.toString())) {
                    ackCommandListener.onRemoteSettings(ip, port);
                } else if (ipConnectionRequest.getAction().toString().equals(IpConnectionRequest.ConnectionRequestType.u.toString())) {
                    ackCommandListener.onFactorySettings(ip, port);
                } else if (ipConnectionRequest.getAction().toString().equals(IpConnectionRequest.ConnectionRequestType.j.toString())) {
                    ackCommandListener.onReceivedEventLogRequest(ipConnectionRequest.getADDR());
                }
            } else {
                messageCommandListener.onError("Pass is not correct");
            }
        } else if(doroObject instanceof RtConnectionRequest){
            RtConnectionRequest rtConnectionRequest = (RtConnectionRequest) doroObject;
            if (generatedPass.equals(rtConnectionRequest.getPASS())) {
                // Unlike the IP request, the address is passed on unsplit, and the remote and
                // factory calls get port -1.
                if (rtConnectionRequest.getAction().equals(IpConnectionRequest.ConnectionRequestType.t)) {
                    ackCommandListener.onRemoteSettings(rtConnectionRequest.getADDR(), -1);
                } else if (rtConnectionRequest.getAction().equals(IpConnectionRequest.ConnectionRequestType.u)) {
                    ackCommandListener.onFactorySettings(rtConnectionRequest.getADDR(), -1);
                } else if (rtConnectionRequest.getAction().equals(IpConnectionRequest.ConnectionRequestType.j)) {
                    ackCommandListener.onReceivedEventLogRequest(rtConnectionRequest.getADDR());
                }
            } else {
                messageCommandListener.onError("Pass is not correct");
            }
        } else if (doroObject instanceof Ruok) {
            Ruok ruok = (Ruok) doroObject;
            if (generatedPass.equals(ruok.getPass())) {
                messageCommandListener.onRUOKCommand();
            } else {
                messageCommandListener.onError("Pass is not correct");
            }
        } else if (doroObject instanceof GpsRequest) {
            GpsRequest gpsRequest = (GpsRequest) doroObject;
            if (generatedPass.equals(gpsRequest.getPass())) {
                messageCommandListener.onGpsRequestCommand();
            } else {
                messageCommandListener.onError("Pass is not correct");
            }
        } else if(doroObject instanceof Activation){
            Activation activation = (Activation) doroObject;
            // A password mismatch in this branch reports nothing, whereas the other branches call
            // onError.
            if(generatedPass.equals(activation.getPass())){
                messageCommandListener.onActivateSuccess(activation.getIp(), activation.getPort());
            }
        } else if(doroObject instanceof Deactivation){
            Deactivation deactivation = (Deactivation) doroObject;
            if(generatedPass.equals(deactivation.getPass())){
                messageCommandListener.onDeactivateSuccess();
            } else {
                messageCommandListener.onError("Pass is not correct");
            }
        }
    }

    @Override
    public void handlePushNotification(String pushNotification, String imei) {
        if (pushNotification == null || pushNotification.isEmpty()) {
            messageCommandListener.onError("message is null");
            return;
        }
        String generatedPass = CoreCommonUtils.generatePASS(imei);
        if (generatedPass == null || generatedPass.isEmpty()) {
            messageCommandListener.onError("generatedPass is null");
            return;
        }
        DaMessageHandler messageHandler = getMessageHandler();
        if (messageHandler == null) {
            messageCommandListener.onError("messageHandler is null");
            return;
        }
        DoroObject doroObject = null;
        try {
            doroObject = messageHandler.unpack(pushNotification);
        } catch (Exception e) {
            messageCommandListener.onError(e.getMessage());
            return;
        }


        if (doroObject instanceof Ruok) {
            Ruok ruok = (Ruok) doroObject;
            if (generatedPass.equals(ruok.getPass())) {
                messageCommandListener.onRUOKCommand();
            } else {
                messageCommandListener.onError("pass is not correct");
            }
        } else if (doroObject instanceof GpsRequest) {
            GpsRequest gpsRequest = (GpsRequest) doroObject;
            if (generatedPass.equals(gpsRequest.getPass())) {
                messageCommandListener.onGpsRequestCommand();
            } else {
                messageCommandListener.onError("pass is not correct");
            }
        } else if (doroObject instanceof IpConnectionRequest) {
            IpConnectionRequest ipConnectionRequest = (IpConnectionRequest) doroObject;

            if (generatedPass.equals(ipConnectionRequest.getPASS())) {
                String ip = "";
                int port = -1;
                if (ipConnectionRequest.getADDR().contains("https") || ipConnectionRequest.getADDR().contains("http")) {
                    ip = ipConnectionRequest.getADDR();
                } else {
                    String[] tempIP = ipConnectionRequest.getADDR().split(":");
                    if (tempIP.length < 2 || !tempIP[1].matches("\\d+")) {
                        messageCommandListener.onError("ADDR is not ip:port");
                        return;
                    }
                    ip = tempIP[0];
                    port = Integer.parseInt(tempIP[1]);
                }
                if (ipConnectionRequest.getAction().toString().equals(IpConnectionRequest.ConnectionRequestType.t.toString())) {
                    ackCommandListener.onRemoteSettings(ip, port);
                } else if (ipConnectionRequest.getAction().toString().equals(IpConnectionRequest.ConnectionRequestType.u.toString())) {
                    ackCommandListener.onFactorySettings(ip, port);
                } else if (ipConnectionRequest.getAction().toString().equals(IpConnectionRequest.ConnectionRequestType.j.toString())) {
                    // Here the j action receives only the host part of a host:port address,
                    // whereas handleSms forwards the full ADDR.
                    ackCommandListener.onReceivedEventLogRequest(ip);
                } else if (ipConnectionRequest.getAction().toString().equals(IpConnectionRequest.ConnectionRequestType.act.toString())) {
                    // The act action reports activation with the parsed ip and port, so a URL
                    // address arrives with port -1.
                    messageCommandListener.onActivateSuccess(ip, port);
                } else if(ipConnectionRequest.getAction().toString().equals(IpConnectionRequest.ConnectionRequestType.act.toString())){
                    messageCommandListener.onActivateSuccess(ipConnectionRequest.getADDR(), ipConnectionRequest.getPort());
                }
            } else {
                messageCommandListener.onError("Pass is not correct");
            }
        } else if(doroObject instanceof RtConnectionRequest){
            RtConnectionRequest rtConnectionRequest = (RtConnectionRequest) doroObject;
            if (generatedPass.equals(rtConnectionRequest.getPASS())) {
                if (rtConnectionRequest.getAction().equals(IpConnectionRequest.ConnectionRequestType.t)) {
                    ackCommandListener.onRemoteSettings(rtConnectionRequest.getADDR(), -1);
                } else if (rtConnectionRequest.getAction().equals(IpConnectionRequest.ConnectionRequestType.u)) {
                    ackCommandListener.onFactorySettings(rtConnectionRequest.getADDR(), -1);
                } else if (rtConnectionRequest.getAction().equals(IpConnectionRequest.ConnectionRequestType.j)) {
                    ackCommandListener.onReceivedEventLogRequest(rtConnectionRequest.getADDR());
                } else if (rtConnectionRequest.getAction().equals(IpConnectionRequest.ConnectionRequestType.act)) {
                    messageCommandListener.onActivateSuccess(rtConnectionRequest.getADDR(), -1);
                }
            } else {
                messageCommandListener.onError("Pass is not correct");
            }
        }
    }
}

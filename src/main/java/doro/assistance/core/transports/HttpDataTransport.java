/*
 * A transport whose send and remote-setting calls do nothing. Of its callbacks, only onError acts:
 * it passes the message on to the hub listener.
 */
package doro.assistance.core.transports;

import doro.assistance.core.events.DoroHubListener;
import doro.assistance.core.objects.dao.SettingObject;

public class HttpDataTransport extends DataTransport {
    public HttpDataTransport(String serverIp, int port, DoroHubListener listener) {
        super(serverIp, port, listener);
    }

    @Override
    public void sendData(String datagram) {

    }

    @Override
    public void startRemoteSetting(String scaip, SettingObject settingObject, boolean isFromIpProtocol, String doroServerIp, int doroServerPort) {

    }


    @Override
    public void onReceivedSuccess(String response) {

    }

    @Override
    public void onRemoteSuccess() {

    }

    @Override
    public void onUpdateSetting(SettingObject settingObject) {

    }

    @Override
    public void onError(String errorMessage) {
        // The listener can be null, either from the constructor or from setListener, and the error
        // is then dropped.
        if(getListener() != null) {
            getListener().onError(errorMessage);
        }
    }
}

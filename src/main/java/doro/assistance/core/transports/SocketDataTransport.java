package doro.assistance.core.transports;

import doro.assistance.app.utils.Constant;
import doro.assistance.app.utils.LogUtils;
import doro.assistance.core.events.DaTransportListener;
import doro.assistance.core.events.DoroHubListener;
import doro.assistance.core.exceptions.DoroException;
import doro.assistance.core.objects.dao.SettingObject;
import doro.assistance.core.objects.dto.AckMessage;
import doro.assistance.core.transports.remotesetting.RemoteSettingRunnable;

/**
 * Transport that sends each SCAIP payload over a socket on a new ClientSocketThread; open and
 * close are no-ops because every send opens its own connection.
 */
public class SocketDataTransport extends DataTransport implements DaTransportListener {

    private Thread currentTransportWorker;
    private Thread remoteSettingWorker;
    private final String TAG = this.getClass().getSimpleName();

    public SocketDataTransport(String host, int port, DoroHubListener listener) {
        super(host, port, listener);
    }

    @Override
    public void sendData(final String scaip) {
        currentTransportWorker = new Thread(new ClientSocketThread(SocketDataTransport.this, getHost(), getPort(), scaip));
        currentTransportWorker.start();
    }

    @Override
    public boolean open(String host, int port) {
        return true;
    }

    @Override
    public void close() {
        // do nothing
    }

    @Override
    public void onReceivedSuccess(String data) {
        // The global sending flag is cleared only when the reply holds neither "/r" nor "/s";
        // replies holding either leave it set.
        if (!data.contains("/r") && !data.contains("/s")) {
            Constant.IS_SENDING_ALARM = false;
        }
        try {
            LogUtils.e(getClass().getSimpleName(),  "Ack response: " + data);
            // Trimmed so trailing whitespace or line breaks do not reach the unpacker; the cast
            // assumes an AckMessage result.
            AckMessage messageObject = (AckMessage) getMessageHandler().unpack(data.trim());
            if (getListener() != null) {
                getListener().onResponseReceived(messageObject);
            }
        } catch (DoroException e) {
            e.printStackTrace();
            onError(e.getMessage());
        }
    }

    @Override
    public void onUpdateSetting(SettingObject settingObject) {
        if (getListener() != null) {
            getListener().onUpdateSetting(settingObject);
        }
    }

    @Override
    public void onError(String error) {
        // Any error ends the alarm send, so the flag is cleared before the listener is told, even
        // when no listener is set.
        Constant.IS_SENDING_ALARM = false;
        if (getListener() != null) {
            getListener().onError(error);
        }
    }

    @Override
    public void onRemoteSuccess() {
        if (getListener() != null) {
            getListener().onRemoteSuccess();
        }
    }

    @Override
    public void startRemoteSetting(String scaip, SettingObject settingObject, boolean isFromIpProtocol, String doroServerIp, int doroServerPort) {
        // Remote setting runs on its own worker with the Doro server address, not the transport's
        // own host and port.
        remoteSettingWorker = new Thread(new RemoteSettingRunnable(SocketDataTransport.this,
                doroServerIp,
                doroServerPort,
                scaip,
                settingObject,
                isFromIpProtocol));
        remoteSettingWorker.start();
    }
}

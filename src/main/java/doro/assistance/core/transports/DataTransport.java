/*
 * Base class for transports. It holds the server host and port, the DoroHubListener that receives
 * results, and a message handler that is set after construction. Subclasses implement sendData,
 * startRemoteSetting and the DaTransportListener callbacks. open and close do nothing here, and
 * open always returns true.
 */
package doro.assistance.core.transports;

import doro.assistance.core.events.DaTransportListener;
import doro.assistance.core.events.DoroHubListener;
import doro.assistance.core.messages.DaMessageHandler;
import doro.assistance.core.objects.dao.SettingObject;

public abstract class DataTransport implements DaTransportListener {
    public enum TransportType {
        IP, REST, SIP
    }

    private DoroHubListener listener;
    private String host;
    private int port;
    /**
     * The constructor does not set this field. It stays null until setMessageHandler is called.
     */
    private DaMessageHandler messageHandler;

    public DataTransport(String serverIp, int port, DoroHubListener listener) {
        this.listener = listener;
        this.host = serverIp;
        this.port = port;
    }

    public abstract void sendData(String datagram);

    public abstract void startRemoteSetting(String scaip, SettingObject settingObject, boolean isFromIpProtocol, String doroServerIp, int doroServerPort);

    public void close() {
    }

    /**
     * The arguments are ignored and the stored host and port are left unchanged.
     */
    public boolean open(String host, int port) {
        return true;
    }

    public DaMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setMessageHandler(DaMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public DoroHubListener getListener() {
        return listener;
    }

    public void setListener(DoroHubListener listener) {
        this.listener = listener;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}

package doro.assistance.core.transports;

import android.javax.sip.InvalidArgumentException;
import android.javax.sip.SipException;

import doro.assistance.app.services.DoroAssistanceService;
import doro.assistance.app.utils.CommonUtils;
import doro.assistance.core.events.DaSipTransportListener;
import doro.assistance.core.events.DoroHubListener;
import doro.assistance.core.exceptions.DoroException;
import doro.assistance.core.objects.dao.SettingObject;
import doro.assistance.core.objects.dto.ScaipMessageResponse;
import doro.assistance.core.transports.remotesetting.RemoteSettingRunnable;

import java.text.ParseException;

/**
 * Transport that sends SCAIP payloads through the shared ClientSipThread singleton and forwards
 * SIP callbacks to the hub listener; each send runs on its own new thread.
 */
public class SipTransport extends DataTransport implements DaSipTransportListener {

    private Thread currentTransportWorker;
    private Thread remoteSettingWorker;

    public SipTransport(String host, int port, DoroHubListener listener) {
        super(host, port, listener);
    }

    @Override
    public synchronized void sendData(final String scaip) {
        currentTransportWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The singleton is reconfigured with this transport as callback target and
                    // with this host and port before every send, since another transport may have
                    // set it differently.
                    ClientSipThread.getINSTANCE().setDefaultConfig(SipTransport.this, getHost(), getPort());
                    ClientSipThread.getINSTANCE().sendMessage(scaip);
                } catch (ParseException | InvalidArgumentException | SipException e) {
                    onError(e.getMessage());
                } finally {
                        // Runs after success or failure, so the keep-CPU-on state is always
                        // cleared, unless the service instance is already gone.
                        DoroAssistanceService instance = DoroAssistanceService.getInstance();
                        if (instance != null) {
                            CommonUtils.removeKeepCPUOn(instance);
                        }
                }
            }
        });
        currentTransportWorker.start();
    }

    @Override
    public void startRemoteSetting(String scaip, SettingObject settingObject, boolean isFromIpProtocol, String doroServerIp, int doroServerPort) {
        remoteSettingWorker = new Thread(new RemoteSettingRunnable(this,
                doroServerIp,
                doroServerPort,
                scaip,
                settingObject,
                isFromIpProtocol));
        remoteSettingWorker.start();
    }

    @Override
    public void onRemoteSuccess() {

    }

    @Override
    public void onReceivedSuccess(String scaip) {
        System.out.print("onReceivedSuccess");
    }

    @Override
    public void onUpdateSetting(SettingObject setting) {
        // The listener may be null, so every forwarding callback checks it first.
        if (getListener() != null) {
            getListener().onUpdateSetting(setting);
        }
    }

    @Override
    public void onError(String error) {
        if (getListener() != null) {
            getListener().onError(error);
        }
    }

    @Override
    public void onProcessMessage(String method, String message) {
        try {
            // The cast assumes the handler unpacks SIP messages into ScaipMessageResponse; any
            // other result type throws ClassCastException, which is not caught here.
            ScaipMessageResponse messageObject = (ScaipMessageResponse) getMessageHandler().unpack(message);
            if (getListener() != null) {
                getListener().onResponseReceived(messageObject);
            }
        } catch (DoroException e) {
            System.out.print(e.getMessage());
            onError(e.getMessage());
        }
    }

    @Override
    public void onProcessError(String error) {
        System.out.print(error);
        // "Transaction terminated" and "Dialog terminated" follow every exchange
        if (!error.endsWith("terminated")) {
            onError(error);
        }
    }

    @Override
    public void onProcessInfo(String sipMessage) {
        if (getListener() != null) {
            getListener().onInfoResponseReceived(sipMessage);
        }
    }
}

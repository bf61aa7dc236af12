/*
 * Runs one remote-setting session on its own socket connection and feeds it to the shared
 * RemoteSettingHandler. It connects, wraps the output stream, initializes the handler with it,
 * then either sends the datagram as a newline-terminated line or starts with a READY frame
 * carrying T1024. The first reply goes to checkResponseAlarm, and the rest are read in a loop and
 * passed to handleRemoteSetting until it returns false. Whatever the outcome, the handler state is
 * reset and the socket and streams are closed.
 */
package doro.assistance.core.transports.remotesetting;

import doro.assistance.core.events.DaTransportListener;
import doro.assistance.core.objects.dao.SettingObject;
import doro.assistance.core.util.CoreCommonUtils;
import doro.assistance.core.util.CoreConstant;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class RemoteSettingRunnable implements Runnable {
    private static final String TAG = RemoteSettingRunnable.class.getSimpleName();
    private final DaTransportListener listener;
    private final SettingObject settingObject;
    private final int port;
    private String host = null;
    private String datagram = null;
    private boolean stateRemoteSetting = false;
    private boolean isFromIpProtocol = true;

    public RemoteSettingRunnable(DaTransportListener listener, String host, int port, String datagram, SettingObject settingObject, boolean isFromIpProtocol) {
        this.host = host;
        this.port = port;
        this.datagram = datagram;
        this.settingObject = settingObject;
        this.listener = listener;
        this.isFromIpProtocol = isFromIpProtocol;
    }

    @Override
    public void run() {
        Socket socket = null;
        InputStream is = null;
        DataOutputStream os = null;
        try {
            socket = new Socket(host, port);
            // Blocking reads time out after CONNECTION_TIMEOUT, which ends the session through the
            // SocketTimeoutException handler.
            socket.setSoTimeout(CoreConstant.SOCKET_SETTING.CONNECTION_TIMEOUT);
            os = new DataOutputStream(socket.getOutputStream());
            // Init must precede any write through the handler, which otherwise drops the bytes.
            RemoteSettingHandler.getInstance().init(os, settingObject, listener);
            if (isFromIpProtocol) {
                datagram += "\n";
                os.write(datagram.getBytes());
            } else {
                stateRemoteSetting = true;
                RemoteSettingHandler.getInstance().sendResponse(RemoteSettingHandler.getInstance().buildReadyString(RemoteSettingHandler.PARAMETER_T).getBytes());
            }

            /*
             * Handle the first received response before the actual data exchange
             * begins
             */
            is = socket.getInputStream();
            // The first reply is read as a string; the result of checkResponseAlarm is not used,
            // and the loop starts either way.
            String body = CoreCommonUtils.readStringFromInputStream(is);
            RemoteSettingHandler.getInstance().checkResponseAlarm(body);
            while (true) {
                // Reads only what is already buffered; with nothing buffered the array is empty,
                // handleRemoteSetting returns true for it, and the loop polls again.
                byte[] responseBody = new byte[is.available()];
                is.read(responseBody);
                if (!RemoteSettingHandler.getInstance().handleRemoteSetting(responseBody)) {
                    break;
                }
            }
        } catch (SocketTimeoutException exception) {
            // A timeout is only logged, while any other exception is also reported to the
            // listener.
            System.out.println(TAG + " - Error: " + exception.getMessage());
        } catch (Exception e) {
            System.out.println(TAG + " - Error: " + e.getMessage());
            listener.onError("Error: " + e.getMessage());
        } finally {
            // Reset runs first so the singleton carries no read or write state into the next
            // session.
            RemoteSettingHandler.getInstance().resetParameter();
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

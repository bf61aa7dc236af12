/*
 * Sends one text message over a new TCP connection and reports the reply. run connects to host and
 * port, writes the message as UTF-8 and reads the reply text. It calls onReceivedSuccess only when
 * that reply starts with "<ACK>", and onError otherwise. Network failures reach onError with the
 * exception text. The socket is closed in finally in every case.
 */
package doro.assistance.core.transports;

import doro.assistance.app.utils.LogUtils;
import doro.assistance.core.events.DaTransportListener;
import doro.assistance.core.util.CoreCommonUtils;
import doro.assistance.core.util.CoreConstant;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

class ClientSocketThread implements Runnable {
    private static final String TAG = "ClientSocketThread";
    private final String host;
    private final int port;
    private final String datagram;
    private final DaTransportListener listener;
    /**
     * Starts empty and holds the reply from the last run.
     */
    private String response = "";


    public ClientSocketThread(DaTransportListener listener, String host, int port, String message) {
        this.host = host;
        this.port = port;
        this.datagram = message;
        this.listener = listener;
    }

    public void run() {
        // With no listener there is nobody to report to, so nothing is sent.
        if(this.listener == null) {
            System.out.print("ClientSocketThread - Error: listener is null");
            return;
        }
        Socket socket = null;
        DataOutputStream dataOutputStream = null;

        try {
            socket = new Socket(this.host, this.port);
            // Reads block for at most 10 s; a timeout, like a refused connection, is reported to
            // the listener as an error.
            socket.setSoTimeout(CoreConstant.SOCKET_SETTING.CONNECTION_TIMEOUT);
            socket.setSendBufferSize(CoreConstant.SOCKET_SETTING.TCP_BUFFER_SIZE);
            // Nagle's algorithm is turned off so the short message leaves at once instead of
            // waiting to be batched.
            socket.setTcpNoDelay(true);

            dataOutputStream = new DataOutputStream(socket.getOutputStream());
            LogUtils.e(getClass().getSimpleName(), "Datagram: " + datagram);
            dataOutputStream.write(this.datagram.getBytes("UTF-8"));
            dataOutputStream.flush();

            response = CoreCommonUtils.readStringFromInputStream(socket.getInputStream());

            // Any other reply, including an empty one, is reported as "response is null".
            if (response.startsWith("<ACK>")) {
                listener.onReceivedSuccess(response);
            } else{
                listener.onError("response is null");
                return;
            }
        } catch(UnknownHostException ex) {
            ex.printStackTrace();
            listener.onError(ex.toString());
        } catch(SocketTimeoutException ex) {
            ex.printStackTrace();
            listener.onError(ex.toString());
        } catch(IOException ex) {
            ex.printStackTrace();
            listener.onError(ex.toString());
        } catch(Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closing a socket also closes its streams, so the stream close below acts on a stream
            // that is already closed.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    System.out.println("can not close socket");
                    e.printStackTrace();
                }
            }
            if (dataOutputStream != null) {
                try {
                    System.out.println("can not close data out put stream");
                    dataOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

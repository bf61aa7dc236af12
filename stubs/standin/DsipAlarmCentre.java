// Stand-in for the alarm receiving centre's DSIP/TCP endpoint (the real centre cannot be had here):
// listens on a loopback port, keeps each message it reads and answers with the ACK its caller sets.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DsipAlarmCentre implements AutoCloseable {

    private final ServerSocket serverSocket;
    private final List<String> received = new CopyOnWriteArrayList<String>();
    private volatile String ack = "<ACK>000000000000/0<\\ACK>";

    public DsipAlarmCentre() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "dsip-alarm-centre");
        thread.setDaemon(true);
        thread.start();
    }

    /** "127.0.0.1:port", the form the settings url1/url2 take. */
    public String address() {
        return "127.0.0.1:" + serverSocket.getLocalPort();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** The answer to every following message: type and parameters, e.g. ("a", "5/+4611"), or a null parameter. */
    public void answerWith(String type, String params) {
        ack = "<ACK>" + System.currentTimeMillis() / 1000 + "/" + type + (params == null ? "" : "/" + params) + "<\\ACK>";
    }

    /** The raw answer to every following message, e.g. a malformed one. */
    public void answerRaw(String answer) {
        ack = answer;
    }

    public List<String> received() {
        return received;
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                socket.setSoTimeout(500);
                received.add(readMessage(socket.getInputStream()));
                socket.getOutputStream().write(ack.getBytes(StandardCharsets.UTF_8));
                socket.getOutputStream().flush();
            } catch (IOException e) {
                // closed, or the phone went away: take the next one
            }
        }
    }

    /** Reads up to the DSIP body's end tag, or what came before the peer paused. */
    private static String readMessage(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                if (out.toString("UTF-8").contains("<\\Body&>")) {
                    break;
                }
            }
        } catch (SocketTimeoutException e) {
            // the message is complete
        }
        return out.toString("UTF-8");
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }
}

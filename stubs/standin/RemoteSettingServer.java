// Stand-in for the alarm centre's remote-settings server (the real one cannot be had here): accepts the
// phone's TCP session on a loopback port, answers the phone's alarm datagram with <ACK>time/m/<pass><\ACK>,
// after the phone's READY sends the <@R>/<@W> bodies its caller gives, each framed with the 10-byte header
// (packet number, total, 0, CRC16-CCITT, body size; 2 bytes each, big-endian), keeps what the phone
// answers and ends the session with <@E>. The phone's framed read answers are acknowledged with
// packet number and status byte 1.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RemoteSettingServer implements AutoCloseable {

    private final ServerSocket serverSocket;
    private final String pass;
    private final List<String> bodies;
    private final List<String> received = new CopyOnWriteArrayList<String>();
    private final CountDownLatch ended = new CountDownLatch(1);

    /** pass: the m-ACK's pass; bodies: the <@R>/<@W> bodies sent one frame each, in order. */
    public RemoteSettingServer(String pass, String... bodies) throws IOException {
        this.pass = pass;
        this.bodies = Arrays.asList(bodies);
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        }, "remote-setting-server");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /**
     * What the phone sent, in order: the alarm datagram, then its tags (READY, ERROR) as text, its
     * 4-byte query acks as "QueryAck packet/status/code" and the bodies of its framed read answers.
     */
    public List<String> received() {
        return received;
    }

    /** Waits until the session is over (ended with <@E>, refused, or the phone went away). */
    public boolean awaitEnd(long millis) throws InterruptedException {
        return ended.await(millis, TimeUnit.MILLISECONDS);
    }

    private void serve() {
        try (Socket socket = serverSocket.accept()) {
            socket.setSoTimeout(5000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            received.add(readUntil(in, "\n").trim());
            out.write(("<ACK>" + System.currentTimeMillis() / 1000 + "/m/" + pass + "<\\ACK>").getBytes(StandardCharsets.UTF_8));
            String ready = readUntil(in, "<@\\READY>", "<@\\ERROR>");
            received.add(ready);
            if (!ready.startsWith("<@READY>")) {
                return;
            }
            for (String body : bodies) {
                byte[] content = body.getBytes(StandardCharsets.UTF_8);
                out.write(concat(header(1, 1, crc16(content), content.length), content));
                if (!readQueryAck(in) || !readAnswers(in, out)) {
                    return;
                }
            }
            out.write("<@E>".getBytes(StandardCharsets.UTF_8));
            readQueryAck(in);
        } catch (IOException e) {
            received.add("closed: " + e.getMessage());
        } finally {
            ended.countDown();
        }
    }

    /** The phone's 4-byte answer to a frame: packet number, '1'/'0', status digit; true for '1'. */
    private boolean readQueryAck(DataInputStream in) throws IOException {
        byte[] ack = new byte[4];
        in.readFully(ack);
        received.add("QueryAck " + (((ack[0] & 0xFF) << 8) | (ack[1] & 0xFF)) + "/" + (char) ack[2] + "/" + (char) ack[3]);
        return ack[2] == '1';
    }

    /** Framed read answers (each acknowledged) up to the phone's READY; false after its ERROR. */
    private boolean readAnswers(DataInputStream in, OutputStream out) throws IOException {
        while (true) {
            int first = in.readUnsignedByte();
            if (first == '<') {
                String tag = "<" + readUntil(in, "<@\\READY>", "<@\\ERROR>");
                received.add(tag);
                return tag.startsWith("<@READY>");
            }
            byte[] header = new byte[10];
            header[0] = (byte) first;
            in.readFully(header, 1, 9);
            byte[] body = new byte[((header[8] & 0xFF) << 8) | (header[9] & 0xFF)];
            in.readFully(body);
            received.add(new String(body, StandardCharsets.UTF_8));
            out.write(new byte[] { header[0], header[1], 1 });
        }
    }

    /** Reads up to and including the first of the ends. */
    private static String readUntil(DataInputStream in, String... ends) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        while (true) {
            bytes.write(in.readUnsignedByte());
            String text = bytes.toString("UTF-8");
            for (String end : ends) {
                if (text.endsWith(end)) {
                    return text;
                }
            }
        }
    }

    private static byte[] header(int packet, int total, int crc, int size) {
        return new byte[] { (byte) (packet >> 8), (byte) packet, (byte) (total >> 8), (byte) total, 0, 0,
                (byte) (crc >> 8), (byte) crc, (byte) (size >> 8), (byte) size };
    }

    /** CRC16-CCITT: initial 0xFFFF, polynomial 0x1021, most significant bit first, no final XOR. */
    private static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] both = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }
}

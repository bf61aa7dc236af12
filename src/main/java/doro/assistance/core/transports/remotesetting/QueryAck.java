package doro.assistance.core.transports.remotesetting;

import java.nio.ByteBuffer;

/**
 * Acknowledgement for one received packet, written as 4 bytes: packet number, ASCII status digit
 * and error code.
 */
public class QueryAck {

    private final int numberPacket;
    private final boolean status; // encoded as '1' when true, '0' when false
    private final String errorCode;

    public QueryAck(int numberPacket, boolean status, String errorCode) {
        this.numberPacket = numberPacket;
        this.status = status;
        this.errorCode = errorCode;
    }

    private static byte[] stringToBytesASCII(String str) {
        if (str != null && !str.isEmpty()) {
            byte[] b = new byte[str.length()];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) str.charAt(i);
            }
            return b;
        }
        return null;
    }

    public String toHexString() {
        // Packet number as 4 uppercase hex digits, then '1' or '0', then the error code text.
        return String.format("%04X", numberPacket) +
                (status ? "1" : "0") + errorCode;
    }

    public byte[] toByteArray() {
        // 2 bytes packet number, 1 byte status, 1 byte error code
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.put(Header.hexStringToByteArray(String.format("%04X", numberPacket)));
        byteBuffer.put(status ? (byte) 0x31 : (byte) 0x30);
        byteBuffer.put(stringToBytesASCII(errorCode));
        return byteBuffer.array();
    }
}

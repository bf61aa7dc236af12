/*
 * Holds the 3-byte acknowledgement the peer sends for each read packet: a packet number and a
 * status byte.
 */
package doro.assistance.core.transports.remotesetting;

public class ResponseAck {
    private int numberPacket;
    public int status;

    public ResponseAck(byte[] data) {
        // Any other length leaves both fields zero, which the handler treats as a failed status.
        if (data == null || data.length != 3) {
            return;
        }
        String num = Header.bytesToHexString(data).substring(0, 4);

        numberPacket = Integer.parseInt(num, 16);
        status = data[data.length - 1];
    }

    public ResponseAck(int numberPacket, int status) {
        this.numberPacket = numberPacket;
        this.status = status;
    }

    /**
     * Packet 2 with status 1 becomes 000201: four hex digits for the number, then two for the
     * status.
     */
    public String toHexString() {
        String numStr = String.format("%04X", numberPacket);
        return numStr + String.format("%02X", status & 0xFF);
    }
}

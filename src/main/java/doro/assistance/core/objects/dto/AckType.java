/*
 * Lists the ack type codes: getAckType parses a code from text and toStringValue writes it back,
 * with zero standing for "0".
 */
package doro.assistance.core.objects.dto;

public enum AckType {
    zero, a, b, c, r, s, t, u, f, j, m, k, d;


    public static AckType getAckType(String ack) {
        if (ack == null || ack.trim().isEmpty()) {
            return null;
        } else {
            if ("0".equals(ack.trim())) {
                return zero;
            }
            // Enum.valueOf is case-sensitive and throws IllegalArgumentException for any other
            // name.
            return AckType.valueOf(ack);
        }
    }

    public String toStringValue() {
        if (this.name().equals("zero")) {
            return "0";
        }
        return this.name();
    }
}

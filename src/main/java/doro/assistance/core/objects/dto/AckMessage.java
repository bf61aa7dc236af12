package doro.assistance.core.objects.dto;

import doro.assistance.core.util.Strings;

import java.util.List;

import org.json.JSONException;

public class AckMessage implements DoroObject {
    private String protocol;
    private String time;
    private AckType ackType;
    private List<String> phoneNumbers;
    /**
     * ip starts as "" and port as 0, so a T, U, F or J ack with neither set adds nothing after the
     * type.
     */
    private String ip = "";
    private Integer port = 0;
    private String pass;
    private String message;
    private boolean isPrivateMode = false;
    /**
     * Seconds value for types A and B; only 1 to 9 is written, so the default 0 leaves it out.
     */
    private int timeAcceptIncomingCall;

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public AckType getAckType() {
        return ackType;
    }

    public void setAckType(AckType ackType) {
        this.ackType = ackType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isPrivateMode() {
        return isPrivateMode;
    }

    public void setIsPrivateMode(boolean value) {
        isPrivateMode = value;
    }

    public int getTimeAcceptIncomingCall() {
        return timeAcceptIncomingCall;
    }

    public void setTimeAcceptIncomingCall(int timeAcceptIncomingCall) {
        this.timeAcceptIncomingCall = timeAcceptIncomingCall;
    }

    @Override
    public String toDoroXmlString() {
        StringBuilder ack = new StringBuilder();
        // A null or empty time and a null type each add nothing; type zero is written as "/0"
        // through toStringValue.
        ack.append(Strings.isEmpty(time) ? "" : time).append(ackType == null ? "" : ("/" + ackType.toStringValue()));

        // Types zero and c match no case and add nothing after the type. Example: time "T1", type
        // a, private mode on, 5 seconds and numbers "111" and "222" give
        // <ACK>T1/a/PRIVATE/5/111/222<\ACK>.
        if (ackType != null) {
            switch (ackType) {
                case k:
                    ack.append(toStringAckTypeK());
                    break;
                case t:
                case u:
                case f:
                case j:
                    ack.append(toStringAckTypeT_U_F_J());
                    break;
                case a:
                case b:
                    ack.append(toStringAckTypeA_B());
                    break;
                case s:
                case r:
                    ack.append(toStringAckTypeR_S());
                    break;
                case d:
                    ack.append(toStringAckTypeD());
                    break;
                case m:
                    ack.append(toStringAckTypeM());
                    break;
            }
        }

        // The doubled backslash in the literal puts a single backslash in the closing tag, as in
        // <\ACK>.
        return String.format("<ACK>%s<\\ACK>", ack);
    }

    @Override
    public String toXmlString() {
        return null;
    }

    @Override
    public String toJsonString() throws JSONException {
        return null;
    }

    /**
     * Type A or B: optional /PRIVATE, optional /seconds (1-9), then /number for each phone number.
     */
    private String toStringAckTypeA_B() {
        StringBuilder phoneNRs = new StringBuilder();
        phoneNRs.append(isPrivateMode ? "/PRIVATE" : "");
        // Example: 5 appends "/5", while 0 or 10 append nothing.
        phoneNRs.append((timeAcceptIncomingCall > 0 && timeAcceptIncomingCall < 10) ? "/" + timeAcceptIncomingCall : "");
        if (phoneNumbers != null && phoneNumbers.size() != 0) {
            for (String phone : phoneNumbers) {
                phoneNRs.append("/").append(phone);
            }
        }
        return phoneNRs.toString();
    }

    /**
     * Type R or S: /number for each phone number.
     */
    private String toStringAckTypeR_S() {
        StringBuilder phoneNRs = new StringBuilder();
        if (phoneNumbers != null && phoneNumbers.size() != 0) {
            for (String phone : phoneNumbers) {
                phoneNRs.append("/").append(phone);
            }
        }
        return phoneNRs.toString();
    }

    /**
     * Type T, U, F or J: /ip:port, or nothing when the ip or port is missing.
     */
    private String toStringAckTypeT_U_F_J() {
        StringBuilder nrs = new StringBuilder();
        if (Strings.isEmpty(ip)) return "";
        nrs.append("/").append(ip);

        // Example: ip "h" with port 80 gives "/h:80"; ip "h" with port 0 returns "", dropping the
        // ip already appended.
        if (port == 0) return "";

        nrs.append(":");
        nrs.append(port);
        return nrs.toString();
    }

    /**
     * Type M: /password
     */
    private String toStringAckTypeM() {
        // String concatenation turns a null password into the text "null"; the same holds for
        // message in type D.
        return "/" + pass;
    }

    /**
     * Type D: /message
     */
    private String toStringAckTypeD() {
        return "/" + message;
    }

    /**
     * Type K: /0
     */
    private String toStringAckTypeK() {
        return "/0";
    }
}

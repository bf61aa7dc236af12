/*
 * Parses an acknowledgement message of the form <ACK>time/type/data<\ACK>, or <ACK>time/type<\ACK>
 * with no data, into an AckMessage. parse checks the time and looks up the type, then setACKData
 * sends the data to a setter chosen by type. Those setters split the data into phone numbers,
 * private mode, an accept time, an ip and port, a pass or a message. The AckMessage is created
 * once in the constructor, and each call fills and returns that same instance, so values from an
 * earlier parse stay on it unless overwritten.
 */
package doro.assistance.core.parsers;

import doro.assistance.core.exceptions.DoroXmlException;
import doro.assistance.core.objects.dto.AckMessage;
import doro.assistance.core.objects.dto.AckType;
import doro.assistance.core.objects.dto.DoroObject;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * DoroXmlAckParser 를 정의
 */
public class DoroXmlAckParser extends DoroXmlParser {

    /* Syntax */
    private final String strACKPattern = "<ACK>((\\d+)/(\\w+)/(.+))<\\\\ACK>";

    /* No variable Syntax */
    private final String strACKPatternNoParam = "<ACK>((\\d+)/(\\w+))<\\\\ACK>";

    /* Pattern */
    private final Pattern ACK_PATTERN = Pattern.compile(strACKPattern, Pattern.DOTALL);

    /* No variable Pattern */
    private final Pattern ACK_PATTERN_NO_PARAM = Pattern.compile(strACKPatternNoParam, Pattern.CASE_INSENSITIVE);

    /* DoroObject */
    private final AckMessage ackMessage;

    /* 생성자 */
    public DoroXmlAckParser() {
        ackMessage = new AckMessage();
    }

    /**
     * The pattern with data is tried first, and the closing tag uses a backslash. For
     * "<ACK>123/r/0101/0202<\ACK>", group 2 is "123", group 3 is "r" and group 4 is "0101/0202".
     * "<ACK>123/r<\ACK>" has no third slash-separated part, so it fails the first pattern and
     * falls to the no-data one.
     */
    @Override
    public DoroObject parse(String message) throws DoroXmlException {

        /* Pattern matching */
        Matcher matcher = ACK_PATTERN.matcher(message);
        // Both matchers are built up front, but this one is searched only when the data pattern
        // finds nothing. The first pattern is DOTALL, so data may span lines; this one is
        // case-insensitive instead.
        Matcher noParamMatcher = ACK_PATTERN_NO_PARAM.matcher(message);

        if (matcher.find()) {

            String time = matcher.group(2).trim();
            String ackType = matcher.group(3).trim();

            {
                if(time.isEmpty()) {
                    throw new DoroXmlException("time is null");
                }
                ackMessage.setTime(time);
                // An unknown type comes back as null and is rejected, but by then the time has
                // already been written to the shared object.
                AckType ack = AckType.getAckType(ackType);
                if(ack != null) {
                    ackMessage.setAckType(ack);
                } else {
                    throw new DoroXmlException("ackType is null");
                }

                String data = matcher.group(4);
                // Group 4 holds at least one character because the pattern uses .+; the form it
                // must take depends on the type.
                setACKData(ack, data);
            }

        } else if (noParamMatcher.find()) {

            String time = noParamMatcher.group(2).trim();
            String ackType = noParamMatcher.group(3).trim();

            {
                if(time.isEmpty()) {
                    throw new DoroXmlException("time is null");
                }
                ackMessage.setTime(time);
                AckType ack = AckType.getAckType(ackType);
                if(ack != null) {
                    ackMessage.setAckType(ack);
                } else {
                    throw new DoroXmlException("ackType is null");
                }

                // isAbleNullParam reads the type back from ackMessage, so it must run after
                // setAckType above. Only r, s and zero may come without data.
                if(!isAbleNullParam()) {
                    throw new DoroXmlException("param is null");
                }
            }

        } else {
            // Any text without a well-formed ACK tag ends here, with the whole message in the
            // exception text.
            throw new DoroXmlException("message syntax is miss-matched." + message);
        }

        return ackMessage;
    }

    /**
     * Types with no case here, such as zero, leave the data unread and set nothing more.
     */
    private void setACKData(AckType ackType, String data) throws DoroXmlException {
        switch (ackType) {
            case r:
            case s:
                setAckDataTypeR_S(data);
                break;
            case a:
            case b:
                setAckDataTypeA_B(data);
                break;
            case t:
            case u:
            case f:
            case j:
                setAckDataTypeT_U_F_J(data);
                break;
            case m:
                setAckDataTypeM(data);
                break;
            case d:
                setAckDataTypeD(data);
                break;
            case k:
                setAckDataTypeK(data);
                break;
            default:
                break;
        }
    }

    private boolean detectPrivateMode(String data) {
        return data.equalsIgnoreCase("private");
    }

    /**
     * Accepts only whole numbers from 1 to 9: "5" is true, while "0", "10" and "abc" (which
     * parseInt rejects) are false.
     */
    private boolean detectTimeAccept(String data) {
        boolean isTimeAccept = false;

        try {
            int timeAccept = Integer.parseInt(data);

            if(timeAccept > 0 && timeAccept < 10) {
                isTimeAccept = true;
            }

            return isTimeAccept;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /************************************
     * Set data
     ***********************************/

    //********* A.or.B ************//
    private void setAckDataTypeA_B(String data) {

        List<String> phoneNumbers = new ArrayList<>();
        // StringTokenizer skips empty pieces, so "0101//0202" yields two tokens, and "/" yields
        // none, which sets nothing.
        StringTokenizer strToken = new StringTokenizer(data, "/");

        // A lone token is exactly one of private mode, an accept time or one phone number. With
        // several tokens, each is classified the same way, and the rest collect in one list. For
        // example, "private/5/0101" sets private mode, accept time 5 and phone numbers [0101].
        if(strToken.countTokens() == 1) {
            while(strToken.hasMoreTokens()) {
                String token = strToken.nextToken();

                if (detectPrivateMode(token)) {
                    ackMessage.setIsPrivateMode(true);
                    return;

                } else if (detectTimeAccept(token)) {
                    ackMessage.setTimeAcceptIncomingCall(Integer.parseInt(token));
                    return;

                } else {
                    phoneNumbers.clear();
                    phoneNumbers.add(token);
                    ackMessage.setPhoneNumbers(phoneNumbers);
                    return;
                }

            }
        } else {
            while (strToken.hasMoreTokens()) {
                String token = strToken.nextToken();

                if (detectPrivateMode(token)) {
                    ackMessage.setIsPrivateMode(true);
                } else if (detectTimeAccept(token)) {
                    ackMessage.setTimeAcceptIncomingCall(Integer.parseInt(token));
                } else {
                    phoneNumbers.add(token);
                    // The setter is called again after each number with the same growing list; if
                    // no token is a number, it is never called.
                    ackMessage.setPhoneNumbers(phoneNumbers);
                }
            }
        }
    }

    //********* R.and.S **********//
    private void setAckDataTypeR_S(String data) {
        List<String> phoneNumbers = new ArrayList<>();
        StringTokenizer strToken = new StringTokenizer(data, "/");

        // Every token, even "private" or a digit, is taken as a phone number: "0101/0202" gives
        // [0101, 0202].
        while(strToken.hasMoreTokens()) {
            phoneNumbers.add(strToken.nextToken());
        }
        // Set even when the list is empty, as it is for data "/".
        ackMessage.setPhoneNumbers(phoneNumbers);
    }

    //********* M **********//
    private void setAckDataTypeM(String data) {
        // The whole data string, slashes included, is stored as the pass.
        ackMessage.setPass(data);
    }

    //********* T.or.U.or.F.or.J **********//
    private void setAckDataTypeT_U_F_J(String data) throws DoroXmlException {
        String strPattern = "(\\S*):(\\d*)";
        Pattern ADDRESS_PATTERN = Pattern.compile(strPattern, Pattern.CASE_INSENSITIVE);
        Matcher matcher = ADDRESS_PATTERN.matcher(data);

        if(matcher.find()) {

            String ip = matcher.group(1);
            {
                if(ip != null && !ip.isEmpty()) {
                    ackMessage.setIp(ip);
                } else {
                    throw new DoroXmlException("Ip is null");
                }

                String port = matcher.group(2);
                // An empty port, as in "host:", is rejected; a port too long for an int makes
                // parseInt throw NumberFormatException instead.
                if(port != null && !port.isEmpty()) {
                    ackMessage.setPort(Integer.parseInt(port));
                } else {
                    throw new DoroXmlException("port is null");
                }
            }
        } else {
            throw new DoroXmlException("do not match with pattern - " + data);
        }
    }

    //********** K (zero value type) **************//
    private void setAckDataTypeK(String data) throws DoroXmlException {
        // Only the literal "0" passes; "00" or " 0" throw, since the data is not trimmed.
        if(!data.equalsIgnoreCase("0")) {
            throw new DoroXmlException("type k error syntax");
        }
    }

    //********* D.type message **********//
    private void setAckDataTypeD(String data) {
        // Stored verbatim, including any slashes or line breaks that DOTALL let through.
        ackMessage.setMessage(data);
    }

    //parameter에 null 이 올 수 있는 ack type 리턴. 아래 있는 type 이외는 parameter 가 반드시 있어야 한다.
    private boolean isAbleNullParam() {
        AckType ackType = ackMessage.getAckType();
        return ackType == AckType.r || ackType == AckType.s || ackType == AckType.zero;
    }
}

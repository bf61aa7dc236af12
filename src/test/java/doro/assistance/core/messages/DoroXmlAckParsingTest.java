/*
 * Feeds handwritten acknowledgement frames to the message handler's unpack and checks the fields
 * each ACK type yields, and that malformed frames raise DoroXmlException. Every frame has the form
 * <ACK>time/type/params<\ACK>, closed with a backslash. The helper supplies that wrapper and a
 * fixed time, so tests pass only the type and its parameters.
 */
package doro.assistance.core.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import doro.assistance.core.exceptions.DoroXmlException;
import doro.assistance.core.objects.dto.AckMessage;
import doro.assistance.core.objects.dto.AckType;

import java.util.Arrays;

import org.junit.Test;

/**
 * DSIP acknowledgements as the TCP transport hands them to DoroXmlMessageHandler.unpack.
 */
public class DoroXmlAckParsingTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own handler.
     */
    private final DoroXmlMessageHandler handler = new DoroXmlMessageHandler();

    private AckMessage unpack(String typeAndParams) throws Exception {
        // The cast fails if unpack returns some other message type for an ACK frame.
        return (AckMessage) handler.unpack("<ACK>170301120000/" + typeAndParams + "<\\ACK>");
    }

    @Test
    public void eachAckFamilyIsParsed() throws Exception {
        AckMessage zero = unpack("0");
        assertEquals("170301120000", zero.getTime());
        assertEquals(AckType.zero, zero.getAckType());

        // For type a, PRIVATE sets private mode, 5 becomes the wait before incoming calls are
        // accepted, and the remaining tokens become the numbers in order, with TELARC kept as
        // written.
        AckMessage a = unpack("a/PRIVATE/5/111/TELARC/222");
        assertEquals(AckType.a, a.getAckType());
        assertTrue(a.isPrivateMode());
        assertEquals(5, a.getTimeAcceptIncomingCall());
        assertEquals(Arrays.asList("111", "TELARC", "222"), a.getPhoneNumbers());

        // A single token is one number: neither private nor a wait time.
        AckMessage b = unpack("b/0701234567");
        assertEquals(AckType.b, b.getAckType());
        assertFalse(b.isPrivateMode());
        assertEquals(0, b.getTimeAcceptIncomingCall());
        assertEquals(Arrays.asList("0701234567"), b.getPhoneNumbers());

        AckMessage r = unpack("r/112/113");
        assertEquals(AckType.r, r.getAckType());
        assertEquals(Arrays.asList("112", "113"), r.getPhoneNumbers());
        // r and s may come without numbers.
        AckMessage s = unpack("s");
        assertEquals(AckType.s, s.getAckType());
        // An s without numbers yields null rather than an empty list.
        assertNull(s.getPhoneNumbers());

        // The text after d/ keeps its spaces.
        AckMessage d = unpack("d/Help is on the way");
        assertEquals(AckType.d, d.getAckType());
        assertEquals("Help is on the way", d.getMessage());

        // t and u split ip and port at the colon: settings.example:7000 gives ip settings.example
        // and port 7000.
        AckMessage t = unpack("t/settings.example:7000");
        assertEquals(AckType.t, t.getAckType());
        assertEquals("settings.example", t.getIp());
        assertEquals(7000, t.getPort());
        AckMessage u = unpack("u/factory.example:7001");
        assertEquals(AckType.u, u.getAckType());
        assertEquals("factory.example", u.getIp());
        assertEquals(7001, u.getPort());

        AckMessage j = unpack("j/http://logs.example:8080");
        assertEquals(AckType.j, j.getAckType());
        assertEquals("http://logs.example", j.getIp());
        assertEquals(8080, j.getPort());

        assertEquals(AckType.k, unpack("k/0").getAckType());
        assertEquals(AckType.c, unpack("c/1").getAckType());
        // m carries a pass that stays text, so 1549 comes back as the string "1549".
        AckMessage m = unpack("m/1549");
        assertEquals(AckType.m, m.getAckType());
        assertEquals("1549", m.getPass());
    }

    @Test
    public void malformedAckIsRejected() {
        // One frame for each rule the parser enforces; assertThrows reports the failing frame by
        // name.
        String[] malformed = {
                "<ACK>170301120000<\\ACK>",                 // no type
                "<ACK>170301120000/a<\\ACK>",               // a needs parameters
                "<ACK>170301120000/k/1<\\ACK>",             // k takes only 0
                "<ACK>170301120000/t/settings.example<\\ACK>", // no ip:port
                "<ACK>170301120000/t/:7000<\\ACK>",         // no ip
                "<ACK>170301120000/u/factory.example:<\\ACK>", // no port
        };
        for (final String message : malformed) {
            assertThrows(message, DoroXmlException.class, () -> handler.unpack(message));
        }
    }
}

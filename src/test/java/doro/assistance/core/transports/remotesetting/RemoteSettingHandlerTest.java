/*
 * Exercises the remote-settings path. The RemoteSettingHandler singleton is bound to an in-memory
 * reply buffer, a seeded SettingObject and a listener that counts onUpdateSetting calls. Frames
 * are a Header followed by a UTF-8 body, and replies are drained from the buffer by takeSent.
 * Other tests check Header's CRC and byte layout, CoreCommonUtils' reading of length-prefixed
 * messages over a stream that yields at most 3 bytes per read, and that separate parser instances
 * keep their own values. Because the handler is a singleton, endSession resets it and unbinds it
 * so no test sees another's state.
 */
package doro.assistance.core.transports.remotesetting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import doro.assistance.core.events.DaTransportListener;
import doro.assistance.core.objects.dao.SettingObject;
import doro.assistance.core.objects.dto.ReadMessage;
import doro.assistance.core.objects.dto.WriteMessage;
import doro.assistance.core.parsers.DoroXmlReadWriteParser;
import doro.assistance.core.util.CoreCommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The binary remote-settings session as RemoteSettingRunnable feeds it: framed <@W>/<@R> packets
 * into RemoteSettingHandler, answers read back from the stream.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingHandlerTest {

    /**
     * takeSent empties this after each read, so an assertion sees only the replies to the latest
     * frame.
     */
    private final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    private SettingObject setting;
    /**
     * The damaged-frame test requires this to stay 0.
     */
    private int updates;

    @Before
    public void startSession() {
        // TRX 42 shows up in the read reply; ANSTXT "keep" proves a write leaves untouched fields
        // alone.
        setting = new SettingObject();
        setting.setImei("356938035643809");
        setting.setTrx("42");
        setting.setAnstim("15");
        setting.setAnstxt("keep");
        setting.setZone_13("z13");
        RemoteSettingHandler.getInstance().init(new DataOutputStream(sent), setting, new DaTransportListener() {
            @Override
            public void onReceivedSuccess(String recipient) {
            }

            @Override
            public void onRemoteSuccess() {
            }

            @Override
            public void onUpdateSetting(SettingObject settingObject) {
                updates++;
            }

            @Override
            public void onError(String recipient) {
            }
        });
    }

    @After
    public void endSession() {
        // Clears the per-frame state and drops the stream, setting and listener before the next
        // test.
        RemoteSettingHandler.getInstance().resetParameter();
        RemoteSettingHandler.getInstance().init(null, null, null);
    }

    private static byte[] frame(String body) {
        byte[] content = body.getBytes(StandardCharsets.UTF_8);
        // Header(1, 0, ...) encodes packet 1 of 1; the second argument is stored plus one, as the
        // round-trip test shows.
        byte[] header = new Header(1, 0, content).toBytes();
        // copyOf pads the array to the full length, and the body is then copied in after the
        // header.
        byte[] frame = Arrays.copyOf(header, header.length + content.length);
        System.arraycopy(content, 0, frame, header.length, content.length);
        return frame;
    }

    private byte[] takeSent() {
        byte[] bytes = sent.toByteArray();
        sent.reset();
        return bytes;
    }

    private static byte[] queryAck(char status, char code) {
        // The 4-byte reply prefix is 0, 1, then a status character and a code character; success
        // is '1','0' and a failure is '0' plus its code.
        return new byte[] { 0, 1, (byte) status, (byte) code };
    }

    @Test
    public void headerCarriesCrc16CcittAndRoundTrips() {
        byte[] data = "123456789".getBytes(StandardCharsets.US_ASCII);
        // 0x29B1 is the standard CRC-16/CCITT-FALSE check value for "123456789", so Header uses
        // that variant.
        assertEquals(0x29B1, Header.crc16ccit(data));

        byte[] header = new Header(3, 1, data).toBytes();
        // The 10 big-endian bytes are packet number 2, total 3, two bytes that are zero here, CRC
        // 0x29B1 and data size 9.
        assertArrayEquals(new byte[] { 0, 2, 0, 3, 0, 0, 0x29, (byte) 0xB1, 0, 9 }, header);
        Header parsed = new Header(header);
        assertEquals(2, parsed.numPacketProcess);
        assertEquals(3, parsed.numPacketTotal);
        assertEquals(0x29B1, parsed.crc16ccit);
        assertEquals(9, parsed.dataSize);
    }

    @Test
    public void writtenSettingsLandAndReadBack() throws Exception {
        RemoteSettingHandler handler = RemoteSettingHandler.getInstance();
        handler.handleRemoteSetting(frame("<@W><BEARM>1<\\BEARM><AMBTIM>30<\\AMBTIM><PRESS>2<\\PRESS><ZONE_12>z12<\\ZONE_12><@\\W>"));
        assertEquals("1", setting.getBearm());
        assertEquals("30", setting.getAmbtim());
        assertEquals("2", setting.getPress());
        // ANSTXT is absent from the frame, so it keeps its seeded value.
        assertEquals("keep", setting.getAnstxt());
        assertEquals("z12", setting.getZone_12());
        // One write frame gives exactly one update.
        assertEquals(1, updates);
        byte[] answer = takeSent();
        assertArrayEquals(queryAck('1', '0'), Arrays.copyOf(answer, 4));
        assertEquals("<@READY>T1024<@\\READY>", new String(answer, 4, answer.length - 4, StandardCharsets.US_ASCII));

        handler.handleRemoteSetting(frame("<@R><BEARM><\\BEARM><AMBTIM><\\AMBTIM><PRESS><\\PRESS><ZONE_12><\\ZONE_12><@\\R>"));
        answer = takeSent();
        assertArrayEquals(queryAck('1', '0'), Arrays.copyOf(answer, 4));
        // The read reply is the 4-byte prefix, a 10-byte Header at offsets 4 to 13, and the body
        // from offset 14.
        Header header = new Header(Arrays.copyOfRange(answer, 4, 14));
        String body = new String(answer, 14, answer.length - 14, StandardCharsets.UTF_8);
        // TRX leads the body though it was not asked for; the requested values follow in request
        // order, ending with a newline.
        assertEquals("<@R><TRX>42<\\TRX><BEARM>1<\\BEARM><AMBTIM>30<\\AMBTIM><PRESS>2<\\PRESS><ZONE_12>z12<\\ZONE_12><@\\R>\n", body);
        // dataSize counts characters here, which matches the byte count only because the body is
        // ASCII.
        assertEquals(body.length(), header.dataSize);
        assertEquals(Header.crc16ccit(body.getBytes(StandardCharsets.UTF_8)), header.crc16ccit);
    }

    @Test
    public void lengthPrefixedMessagesArrivingInSegmentsAreReadWhole() throws Exception {
        // Two messages, each a little-endian length and its payload, delivered 3 bytes per read
        byte[] stream = { 5, 0, 0, 0, 'h', 'e', 'l', 'l', 'o', 2, 0, 0, 0, 'o', 'k' };
        // A 3-byte cap means even the first 4-byte length must be put together from two reads.
        FilterInputStream segments = new FilterInputStream(new ByteArrayInputStream(stream)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 3));
            }
        };
        assertEquals("hello", new String(CoreCommonUtils.readByteFromInputStream(segments), StandardCharsets.US_ASCII));
        // Reading "ok" correctly proves the first call took no bytes beyond its own message.
        assertEquals("ok", new String(CoreCommonUtils.readByteFromInputStream(segments), StandardCharsets.US_ASCII));
    }

    @Test
    public void bodiesParsedInTurnKeepTheirOwnValues() throws Exception {
        // Each frame's body is parsed as validateContent does it.
        WriteMessage first = (WriteMessage) new DoroXmlReadWriteParser().parse("<@W><AMBTIM>30<\\AMBTIM><@\\W>");
        new DoroXmlReadWriteParser().parse("<@W><AMBTIM>45<\\AMBTIM><@\\W>");
        ReadMessage read = (ReadMessage) new DoroXmlReadWriteParser().parse("<@R><AMBTIM><\\AMBTIM><@\\R>");
        // The second parse produced "45", yet the first result still holds "30", so parsers share
        // no values.
        assertEquals("30", first.getListRemoteSetting().get(0).getSettingValue());
        // An empty tag in a read body gives null, not an empty string.
        assertNull(read.getListRemoteSetting().get(0).getSettingValue());
    }

    @Test
    public void damagedFramesAreAnsweredWithTheirStatusAndNotApplied() throws Exception {
        RemoteSettingHandler handler = RemoteSettingHandler.getInstance();
        byte[] crcBroken = frame("<@W><BEARM>1<\\BEARM><@\\W>");
        // Offset 10 skips the header; the value 1 becomes 2, so the CRC no longer matches and code
        // '4' is expected.
        crcBroken[10 + "<@W><BEARM>".length()] = '2';
        // The frame is 10 + 25 = 35 bytes; padding to 36 with a space makes the body one byte
        // longer than the header's size of 25, which gives code '3'.
        byte[] sizeBroken = Arrays.copyOf(frame("<@W><BEARM>1<\\BEARM><@\\W>"), 36);
        sizeBroken[35] = ' ';
        // <@X> is neither a write nor a read and gets code '5'.
        byte[][] frames = { crcBroken, sizeBroken, frame("<@X><BEARM>1<\\BEARM><@\\X>") };
        char[] codes = { '4', '3', '5' };
        for (int i = 0; i < frames.length; i++) {
            // Reset before each frame so one damaged frame's state cannot change how the next one
            // is judged.
            handler.resetParameter();
            handler.handleRemoteSetting(frames[i]);
            assertArrayEquals("frame " + i, queryAck('0', codes[i]), takeSent());
        }
        // None of the three frames set BEARM or reported an update.
        assertNull(setting.getBearm());
        assertEquals(0, updates);
    }
}

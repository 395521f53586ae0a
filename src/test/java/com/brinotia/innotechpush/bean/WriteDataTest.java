package com.brinotia.innotechpush.bean;

import com.brinotia.innotechpush.utils.CommonUtils;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The frame SocketManager.read expects: length of what follows, request id, 1 byte, 3-byte command, JSON. */
public class WriteDataTest {
    @Test
    public void frameCarriesLengthRequestIdCommandAndUtf8Json() {
        // The non-ASCII text makes the byte length differ from the char length. The body is 16
        // UTF-8 bytes, since each of the two characters takes 3.
        String json = "{\"msg\":\"中文\"}";
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        WriteData data = new WriteData(0x010006, json);
        byte[] frame = data.getData();

        // Header is 4 length bytes, 8 request-id bytes, 1 byte and 3 command bytes, so 16 bytes.
        // The length field counts everything after itself: 12 + 16 = 28 for this body, in a
        // 32-byte frame.
        assertEquals(16 + body.length, frame.length);
        assertEquals(12 + body.length, CommonUtils.big_bytesToInt(Arrays.copyOfRange(frame, 0, 4)));
        assertEquals(CommonUtils.longFrom8Bytes(data.getRequestId(), 0, false), CommonUtils.longFrom8Bytes(frame, 4, false));
        assertEquals(0, frame[12]);
        // The 3-byte command is read back by padding it with a zero high byte.
        assertEquals(0x010006, CommonUtils.big_bytesToInt(new byte[]{0, frame[13], frame[14], frame[15]}));
        assertArrayEquals(body, Arrays.copyOfRange(frame, 16, frame.length));
        // An empty JSON string still yields the full 16-byte header.
        assertEquals(16, new WriteData(9, "").getData().length);
    }

    @Test
    public void bigEndianDecodingKeepsHighBytesUnsigned() {
        // The 0x80 and 0xFF bytes must not sign-extend into the higher bytes.
        assertEquals(0x80FF0102, CommonUtils.big_bytesToInt(new byte[]{(byte) 0x80, (byte) 0xFF, 1, 2}));
        assertEquals(0x8000000000000001L, CommonUtils.longFrom8Bytes(new byte[]{(byte) 0x80, 0, 0, 0, 0, 0, 0, 1}, 0, false));
        // With true the bytes are read little-endian, so the same array gives 0x0100000000000080.
        assertEquals(0x0100000000000080L, CommonUtils.longFrom8Bytes(new byte[]{(byte) 0x80, 0, 0, 0, 0, 0, 0, 1}, 0, true));
        // 12345 is 0x3039, written big-endian into the last two of four bytes.
        assertArrayEquals(new byte[]{0, 0, 0x30, 0x39}, CommonUtils.big_intToByte(12345, 4));
    }
}

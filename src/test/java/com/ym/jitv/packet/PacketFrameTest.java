/*
 * Checks the framing of a key event packet: toByteBuffer writes four int header fields and then a
 * UTF-8 JSON body, which the test reads back in order.
 */
package com.ym.jitv.packet;

import static org.junit.Assert.assertEquals;

import com.ym.jitv.a.d.message.KeyEventMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PacketFrameTest {

    @Test
    public void keyPacketFrameCarriesTypeLengthsAndJsonBody() throws Exception {
        KeyEventMessage key = new KeyEventMessage();
        key.keyCode = 4;
        ByteBuffer buff = key.toByteBuffer();
        // flip turns the written buffer into a readable one, so reading starts at the first header
        // int.
        buff.flip();
        assertEquals(0, buff.getInt());
        assertEquals(102, buff.getInt());
        int total = buff.getInt();
        int bodyLen = buff.getInt();
        // The third int counts the header as well as the body; the fourth counts the body alone.
        assertEquals(BasePacket.HEADER_LENGTH + bodyLen, total);
        byte[] body = new byte[bodyLen];
        buff.get(body);
        JSONObject json = new JSONObject(new String(body, StandardCharsets.UTF_8));
        assertEquals(4, json.getInt("keyCode"));
        assertEquals("", json.getString("deviceId"));
    }
}

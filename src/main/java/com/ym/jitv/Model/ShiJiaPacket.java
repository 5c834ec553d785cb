/*
 * Reads a length-prefixed binary packet into startTag, version, crc, number, src, dst and body.
 * check calls decode and then compares the tags and version with the constants. Fields persist
 * between calls, so an instance holds whatever its latest decode left.
 */
package com.ym.jitv.Model;

import java.nio.ByteBuffer;

/**
 * 包解析工具
 */
public class ShiJiaPacket {
    public static final String SENDER_FILTER = "com.ysten.istouch.client.screenmoving.application.MainApplication";
    public static final String SERVER = "com.ysten.istouch.server.service.NetworkService";
    public static final int START_TAG = -1412567041;
    public static final int VERSION = 0x01;
    public static final int CRC = 0;
    public static final int NUMBER = -74566;
    public static final int END_TAG = -74566;

    private int startTag;
    private int version;
    private int crc;
    private int number;
    private int endTag;

    private String src;
    private String dst;
    private byte[] body;

    private static final String TAG = "ShiJiaPacket";

    /**
     * 解析包成对应的字段
     *
     * @return 是否解析成功
     */
    public boolean decode(byte[] stringByte) {
        // Any exception, such as reading past the end of the array, is swallowed and yields false,
        // but fields read before the failure keep their new values.
        boolean result = false;
        try {
            // Reads big-endian ints. For example, srcLen 3, dstLen 2 and bodyLen 4 take 16 header
            // bytes, then 4+3, 4+2 and 4+4, then the 4-byte endTag: 41 bytes in all.
            ByteBuffer byteBuffer = ByteBuffer.wrap(stringByte);
            startTag = byteBuffer.getInt();
            version = byteBuffer.getInt();
            crc = byteBuffer.getInt();
            number = byteBuffer.getInt();

            int srcLen = byteBuffer.getInt();
            // Decodes with the platform default charset; building the String does not move the
            // buffer, so the position is advanced by hand.
            src = new String(byteBuffer.array(), byteBuffer.position(), srcLen);
            byteBuffer.position(byteBuffer.position() + srcLen);

            int dstLen = byteBuffer.getInt();
            dst = new String(byteBuffer.array(), byteBuffer.position(), dstLen);
            byteBuffer.position(byteBuffer.position() + dstLen);
            int bodyLen = byteBuffer.getInt();
            // A body longer than the remaining bytes fails here instead of inside arraycopy.
            if (bodyLen > byteBuffer.remaining()) {
                return false;
            }
            // With a zero or negative length, body is not assigned and keeps any earlier value.
            if (bodyLen > 0) {
                body = new byte[bodyLen];
                System.arraycopy(byteBuffer.array(), byteBuffer.position(), body, 0, bodyLen);
                byteBuffer.position(byteBuffer.position() + bodyLen);
            }
            endTag = byteBuffer.getInt();
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 校验 startTag & version & endTag
     *
     * @return 是否校验成功
     */
    public boolean check(byte[] body) {
        // decode runs first, so the fields reflect this packet even when a comparison fails.
        // endTag is compared with NUMBER, which holds the same value as END_TAG.
        return decode(body) && startTag == START_TAG && endTag == NUMBER && version == VERSION;
    }

    public void encode() {
    }

    public byte[] getBody() {
        return this.body;
    }

    @Override
    public String toString() {
        return "ShiJiaPacket{" +
                "startTag=" + startTag +
                ", version=" + version +
                ", crc=" + crc +
                ", endTag=" + endTag +
                ", number=" + number +
                ", body='" + new String(body) + '\'' +
                '}';
    }
}

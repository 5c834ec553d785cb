/*
 * Length-prefixed UTF-8 strings in a ByteBuffer. writeString puts a four-byte length and then the
 * bytes, so "ab" takes 6 bytes; readString decodes length bytes from the current position and
 * moves past them.
 */
package com.ym.jitv.connection.codec;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class StringCodec {
    public static int byteLength(String s) {
        return StringCheck.notEmpty(s) ? s.getBytes().length : 0;
    }

    public static void writeString(String s, ByteBuffer buffer) {
        if (StringCheck.notEmpty(s)) {
            try {
                byte[] bytes = s.getBytes("UTF-8");
                buffer.putInt(bytes.length);
                buffer.put(bytes);
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported
                throw new RuntimeException(e);
            }
        } else {
            buffer.putInt(0);
        }
    }

    /**
     * Decodes straight from the backing array at position(), so it expects a heap buffer such as
     * ByteBuffer.allocate gives. A zero, negative or too-large length returns "" and leaves the
     * position where it was; a failed decode also returns "" but still advances.
     */
    public static String readString(ByteBuffer buffer, int length) {
        String result = null;

        if (length == 0) {
            result = new String();
        } else if (length > 0 && buffer.remaining() >= length) {
            try {
                result = new String(buffer.array(), buffer.position(), length, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                result = null;
            }
            buffer.position(buffer.position() + length);
        }

        return !StringCheck.notEmpty(result) ? "" : result;
    }
}

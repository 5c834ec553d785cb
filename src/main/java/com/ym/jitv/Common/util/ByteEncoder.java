package com.ym.jitv.Common.util;

import android.util.Base64;

/**
 * 字节转文本: Base64 (standard alphabet, with padding, no line breaks), so 16 bytes give 24
 * characters.
 */
public class ByteEncoder {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}

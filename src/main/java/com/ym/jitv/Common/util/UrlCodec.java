/*
 * Thin static wrappers that fix the charset of URLEncoder and URLDecoder to UTF-8 and turn the
 * checked encoding exception into an unchecked one.
 */
package com.ym.jitv.Common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL编码 (UTF-8). null gives "".
 */
public class UrlCodec {

    public static String encodeUtf8(String text) {
        if (text == null) {
            return "";
        }
        try {
            // URLEncoder produces form encoding, so a space becomes '+' rather than %20; for
            // example "a b" gives "a+b".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new RuntimeException(e);
        }
    }

    public static String decodeUtf8(String text) {
        if (text == null) {
            return "";
        }
        try {
            // Decoding turns '+' back into a space, so it reverses encodeUtf8. A malformed %
            // sequence makes URLDecoder throw IllegalArgumentException, which is not caught here.
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new RuntimeException(e);
        }
    }
}

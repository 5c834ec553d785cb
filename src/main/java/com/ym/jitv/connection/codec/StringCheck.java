package com.ym.jitv.connection.codec;

/**
 * 字符串检查
 */
public class StringCheck {

    /** true for a string that is neither null nor "" */
    public static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }
}

package com.ym.jitv.Common;

import com.a.a.f;
import com.a.a.v;

/**
 * json的fromJson和toJson的封装方法
 * Gson
 */
public class JsonUtils {

    /**
     * json字符串转为javabean
     * Gson
     * 
     * @param json json字符串
     * @param clazz javabean的class
     * @param <T> 解析成的目标类型
     */
    public static <T> T fromJson(String json, Class<T> clazz) throws v {
        // Creates a new f on every call, so no instance is shared between calls.
        return new f().a(json, clazz);
    }

    /**
     * javabean转为json字符串
     * Gson
     * 
     * @param obj 要转化为json字符串的object对象
     * @return  json字符串
     */
    public static String toJson(Object obj) {
        // Also creates a fresh f on each call.
        return new f().db(obj);
    }
}

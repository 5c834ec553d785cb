package com.ym.jitv.Common;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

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
    public static <T> T fromJson(String json, Class<T> clazz) throws JsonSyntaxException {
        // Creates a new Gson on every call, so no instance is shared between calls.
        return new Gson().fromJson(json, clazz);
    }

    /**
     * javabean转为json字符串
     * Gson
     * 
     * @param obj 要转化为json字符串的object对象
     * @return  json字符串
     */
    public static String toJson(Object obj) {
        // Also creates a fresh Gson on each call.
        return new Gson().toJson(obj);
    }
}

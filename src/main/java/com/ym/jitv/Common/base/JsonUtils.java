/*
 * Parses a JSON string into the given class using a new Gson, and returns null if parsing throws.
 */
package com.ym.jitv.Common.base;

public class JsonUtils {

    /**
     * 把json转成对象
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        T t = null;
        try {
            t = gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return t;
    }

}

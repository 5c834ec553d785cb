package com.ym.jitv.Common.base;

public class JsonUtils {

    /**
     * 把json转成对象
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        com.a.a.f gson = new com.a.a.f();
        T t = null;
        try {
            t = gson.a(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return t;
    }

}

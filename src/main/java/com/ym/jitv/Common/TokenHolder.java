/*
 * A lazily created single instance holds one token string, which is null until setToken is called
 * and returns to null after clear.
 */
package com.ym.jitv.Common;

/**
 * token保存，使用单例模式获取
 */
public class TokenHolder {

    private String token;

    private static TokenHolder instance;

    public static TokenHolder getInstance(){
        if(instance ==null)
            instance = new TokenHolder();

        return instance;
    }

    private TokenHolder() {

    }



    public void setToken(String token){
        this.token = token;
    }

    public String getToken(){
        return  this.token;
    }

    public void clear(){
        this.token = null;
    }
}

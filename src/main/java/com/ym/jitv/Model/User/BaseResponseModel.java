/*
 * Keeps the result code as text; compare it with equals.
 */
package com.ym.jitv.Model.User;

/**
 * 服务器返回结果的公共部分
 */
public class BaseResponseModel {
    /**
     * 返回结果码，以字符串形式给出，例如 "0"
     */
    private String result;

    public String getResult() {
        return result;
    }
}

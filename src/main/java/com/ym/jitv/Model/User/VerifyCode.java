/*
 * Holds the reply status of a verification-code request and is not stored.
 */
package com.ym.jitv.Model.User;

import com.ym.jitv.Model.ApiModel;

/**
 * 验证码获取模型（请求后服务器返回的状态模型,不做存储）
 */

public class VerifyCode extends ApiModel {

    public String theErrorMsg;
    public int ok;

    @Override
    public String toString() {
        // Appends ok and theErrorMsg to the ApiModel string and adds a closing brace, so the
        // overall format depends on the parent's toString.
        return super.toString() +
                ", ok=" + ok +
                ", theErrorMsg='" + theErrorMsg + '\'' +
                '}';
    }

}

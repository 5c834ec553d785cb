/*
 * Holds login state passed in from the JavaScript side: a switch-account flag, the tokens from
 * before and after login, and a flag for showing the login screen.
 */
package com.ym.jitv.Model.JSModel;

/**
 * 记录与JS交互时用户登录信息的模型
 */
public class JSLogin {

    /**
     * 是否切换用户
     */
    public int changeaccounts;

    /**
     * 用户未登录状态前端传递过来的token
     */
    public String noToken;

    /**
     * 用户登录后，前端传递过来token
     */
    public String hasToken;

    /**
     * 前端传递过来，是否弹出登录界面标识
     */
    public int showLogin;

    @Override
    public String toString() {
        // Every value is wrapped in single quotes, including the two int flags.
        return "JSLogin{" +
                "changeaccounts='" + changeaccounts + '\'' +
                ", noToken='" + noToken + '\'' +
                ", hasToken='" + hasToken + '\'' +
                ", showLogin='" + showLogin + '\'' +
                '}';
    }
}

/*
 * Response model that adds a userToken string to the fields inherited from ApiModel.
 */
package com.ym.jitv.Model;

/**
 * 验证Token返回模型
 */
public class ValidateTokenResponse extends ApiModel {

    public String userToken;
}

/*
 * ApiModel response that adds a single string field, ok.
 */
package com.ym.jitv.Model;

/**
 * 评论
 */
public class PublishTalkModel extends ApiModel{
    public String ok;
}

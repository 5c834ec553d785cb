package com.ym.jitv.Http.callback;

/**
 * 投稿监听
 * JitvAppClass only keeps the listener that is set on it; its ltpublish bridge publishes
 * nothing, so no event is delivered yet.
 */
public interface PublishPostsListener {
}

/*
 * Holds the name used as a search hint.
 */
package com.ym.jitv.Model;

import android.text.TextUtils;

public class TabHintInfo {

    private String name;
    /**
     * Returns the fixed placeholder text when name is null or empty, and returns name otherwise.
     */
    public String getText() {
        String text = "输入影视/演员名称搜索";
        if (!TextUtils.isEmpty(name)) {
            text = name;
        }
        return text;
    }

    public void setText(String text) {
        this.name = text;
    }
}

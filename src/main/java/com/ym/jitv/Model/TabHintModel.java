/*
 * Wraps a list of TabHintInfo hints under result.
 */
package com.ym.jitv.Model;

import java.util.List;

public class TabHintModel extends BaseModel {

    private List<TabHintInfo> result;

    /**
     * Returns a raw List, so callers must cast its elements to TabHintInfo.
     */
    public List getResult() {
        return result;
    }


    @Override
    public String toString() {
        return "HomeTabHintModel{" +
                "result=" + result +
                '}';
    }

}

/*
 * Wraps a list of HomeTabInfo tabs, read through getList and never set by code in this class.
 */
package com.ym.jitv.Model;

import java.util.List;

public class TabModel extends BaseModel{
    private List<HomeTabInfo> list;

    public List<HomeTabInfo> getList() {
        return list;
    }

    @Override
    public String toString() {
        return "TabModel{" +
                "list=" + list +
                '}';
    }
}

/*
 * Wraps a list of PhonePlayInfo, a type resolved from this package.
 */
package com.ym.jitv.Model;

import java.util.List;

public class RecPageInfo {

    /**
     * Has no access modifier, so other classes in this package can read and write it directly
     * without the accessors.
     */
    List<PhonePlayInfo> list;


    public List<PhonePlayInfo> getList() {
        return list;
    }

    public void setList(List<PhonePlayInfo> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "RecPageInfo{" +
                "list=" + list +
                '}';
    }
}

/*
 * Holds a list of AppInfoModel entries under a single data field, which is read and replaced
 * through its getter and setter.
 */
package com.ym.jitv.Model;

import java.util.List;

public class AppFromTvModel {

    private List<AppInfoModel> data;

    public List<AppInfoModel> getData() {
        return data;
    }

    public void setData(List<AppInfoModel> data) {
        this.data = data;
    }

}

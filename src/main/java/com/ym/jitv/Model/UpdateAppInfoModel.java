/*
 * Extends BaseResponseModel with a list of AppInfoBean entries held under data.
 */
package com.ym.jitv.Model;

import com.ym.jitv.Model.User.BaseResponseModel;
import com.ym.jitv.Model.bean.AppInfoBean;

import java.util.List;

public class UpdateAppInfoModel extends BaseResponseModel{
    private List<AppInfoBean> data;

    public List<AppInfoBean> getData() {
        return data;
    }

    public void setData(List<AppInfoBean> data) {
        this.data = data;
    }

    /**
     * Prints only data, leaving out whatever the parent class holds.
     */
    @Override
    public String toString() {
        return "UpdateAppInfoModel{" +
                "data=" + data +
                '}';
    }
}

/*
 * Wraps a single type string as a request parameter, set once by the constructor.
 */
package com.ym.jitv.Model.HttpParam;

/**
 * 网络访问参数
 */

public class HomeTabHintParam extends BaseParam{

    private String type;

    public HomeTabHintParam(String type){
        this.type = type;
    }
}

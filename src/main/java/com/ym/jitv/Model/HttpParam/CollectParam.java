/*
 * Holds a device id and resource id as request parameters. The constructor takes device id first
 * and sets both fields, which have no setters.
 */
package com.ym.jitv.Model.HttpParam;

import com.litesuits.a.j.b.d;
import com.litesuits.a.j.b.e;

/**
 * 网络访问参数
 */

public class CollectParam implements e{

    @d("resourceId")
    private String resourceId;

    @d("deviceId")
    private String deviceId;

    public CollectParam(String deviceId, String resourceId){
        this.deviceId = deviceId;
        this.resourceId = resourceId;
    }
}

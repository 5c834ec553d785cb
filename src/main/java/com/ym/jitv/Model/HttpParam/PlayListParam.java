/*
 * Bundles play-list request parameters, each tagged with a @d annotation. boxId starts at 1, and
 * only a positive argument replaces that default.
 */
package com.ym.jitv.Model.HttpParam;

import com.litesuits.a.j.b.d;
import com.litesuits.a.j.b.e;

/**
 * 网络访问参数
 */

public class PlayListParam implements e{

    @d("boxId")
    private int boxId = 1;

    @d("playInfo")
    private String playInfo;

    @d("ctrlType")
    private String ctrlType;

    @d("controllType")
    private String controlType;

    @d("vType")
    private String vType;

    private String uri;

    public PlayListParam(int boxId, String playInfo, String ctrlType, String controlType) {
        // Example: boxId 0 or -3 keeps the default 1, while boxId 5 stores 5.
        if (boxId > 0){
            this.boxId = boxId;
        }
        this.playInfo = playInfo;
        this.ctrlType = ctrlType;
        this.controlType = controlType;
    }
}

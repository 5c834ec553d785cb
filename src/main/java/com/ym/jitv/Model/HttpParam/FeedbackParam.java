/*
 * Packs five feedback strings as request parameters: type, resource id, name, video source and
 * problem. Each field is tagged with a @d annotation that repeats the field's name.
 */
package com.ym.jitv.Model.HttpParam;

import com.litesuits.a.j.b.d;
import com.litesuits.a.j.b.e;

/**
 * 网络访问参数
 */

public class FeedbackParam implements e{

    @d("type")
    private String type;

    @d("resourceId")
    private String resourceId;

    @d("name")
    private String name;

    @d("videoSource")
    private String videoSource;

    @d("problem")
    private String problem;

    /**
     * Arguments map one to one onto the fields in declaration order; none is checked, so nulls are
     * stored as given.
     */
    public FeedbackParam(String type, String resourceId, String name,
                         String videoSource, String problem){
        this.type = type;
        this.resourceId = resourceId;
        this.name = name;
        this.videoSource = videoSource;
        this.problem = problem;
    }
}

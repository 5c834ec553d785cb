package com.ym.jitv.Model;

import java.io.Serializable;

/**
 * 首次进入时推荐的节目（selectNewRecommend.action 返回的 list 中的一项）。
 * url is the programme's page; it is handed on under the intent extra "test" and opened once a
 * box is connected.
 */
public class PhonePlayInfo implements Serializable {
    private String name;// 节目名称
    private String imgUrl;// 节目图片
    private String url;// 节目详情页地址

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "PhonePlayInfo{" +
                "name='" + name + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}

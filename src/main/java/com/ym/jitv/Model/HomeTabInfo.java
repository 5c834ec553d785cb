/*
 * Describes one home tab by name, id, image and resource id, and provides a page URL for it.
 */
package com.ym.jitv.Model;

import com.ym.jitv.Common.util.UrlCodec;
import com.ym.jitv.Http.ApiUrls;

import java.io.Serializable;

public class HomeTabInfo implements Serializable {
    private String name;
    private String id;
    private String url;
    private String resourceId;
    private String img;

    public String getName() {
        return name;
    }

    public String getUrl() {
        // Builds the URL on the first call and caches it in url; a url that is already present is
        // returned unchanged, and a later setName does not alter it. For example, id "7" gives
        // indexPageUrl + "?poltId=7&name=" followed by the name passed through
        // UrlCodec.encodeUtf8, while a null id gives "poltId=null".
        if (this.url == null) {
            this.url = ApiUrls.indexPageUrl + "?poltId=" + this.id + "&name=" + UrlCodec.encodeUtf8(this.name);

        }
        return this.url;
    }

    public String getId() {
        return id;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getImg() {
        return img;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "HomeTabInfo{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", url='" + url + '\'' +
                ", resourceId='" + resourceId + '\'' +
                ", img='" + img + '\'' +
                '}';
    }
}

/*
 * API response that adds a list of BoxInfo entries to the ApiModel fields.
 */
package com.ym.jitv.Model;

import java.util.List;

public class BoxListServer extends ApiModel {


    public List<BoxInfo> list;

    /**
     * ApiModel defines no toString, so super.toString() gives Object's class-name-and-hash form,
     * followed by the list and a closing brace.
     */
    @Override
    public String toString() {
        return super.toString()+",list="+list+'}';
    }

    /**
     * One entry of the list; extending BaseModel makes it Serializable.
     */
    public static class BoxInfo extends BaseModel {
      public String createTime;
      public String updateTime;
      public String name;
      public int id;
      public int port;
      public int canPush;

        @Override
        public String toString() {
            return "BoxInfo{" +
                    "createTime='" + createTime + '\'' +
                    ", updateTime='" + updateTime + '\'' +
                    ", name='" + name + '\'' +
                    ", id=" + id +
                    ", port=" + port +
                    ", canPush=" + canPush +
                    '}';
        }
    }
}

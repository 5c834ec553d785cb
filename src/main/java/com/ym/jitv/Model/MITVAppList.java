/*
 * Nests a response as status, msg and a data object whose AppInfo list holds one AppInfoEntity per
 * app.
 */
package com.ym.jitv.Model;

import java.util.List;

public class MITVAppList {

    public DataEntity data;
    public int status;
    public String msg;

    @Override
    public String toString() {
        return "MITVAppList{" +
                "data=" + data +
                ", status=" + status +
                ", msg='" + msg + '\'' +
                '}';
    }

    /**
     * Both data and its AppInfo list start null, so callers reaching into the list must check
     * both.
     */
    public static class DataEntity {

        public List<AppInfoEntity> AppInfo;

        @Override
        public String toString() {
            return "DataEntity{" +
                    "AppInfo=" + AppInfo +
                    '}';
        }

        public static class AppInfoEntity {
            public String AppName;
            /**
             * Kept as received; nothing here sorts the list by it.
             */
            public int Order;
            public String IconURL;
            public String PackageName;

            @Override
            public String toString() {
                return "AppInfoEntity{" +
                        "AppName='" + AppName + '\'' +
                        ", Order=" + Order +
                        ", IconURL='" + IconURL + '\'' +
                        ", PackageName='" + PackageName + '\'' +
                        '}';
            }
        }
    }
}

/*
 * Describes one app and persists part of it through LiteOrm in the table "app". Only packageName,
 * canUninstall, time and type are stored; the @Ignore fields live in memory only.
 */
package com.ym.jitv.Model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table("app")
public class AppInfoModel extends BaseModel implements Serializable{
        /**
         * This annotation applies to packageName below despite the blank line. Because the key is
         * BY_MYSELF and the column is NotNull, the caller must set packageName before saving.
         */
        @PrimaryKey(AssignType.BY_MYSELF)

        @NotNull
        @Column("_packageName")
        public String packageName;

        @Ignore
        public String appName;

        @Ignore
        public String appSize;

        @Ignore
        public String appIcon;

        public boolean canUninstall;
        @Ignore
        public int versionCode;
        @Column("_time")
        public long time;
        @Column("_type")
        public int type;
        @Ignore
        public String panelUrl;

        /**
         * Matches the column name given to time, so queries can sort or filter on that column.
         */
        public static final String TIME ="_time";

        /**
         * Leaves out canUninstall and panelUrl.
         */
        @Override
        public String toString() {
                return "AppInfoModel{" +
                        "packageName='" + packageName + '\'' +
                        ", appName='" + appName + '\'' +
                        ", appSize='" + appSize + '\'' +
                        ", appIcon='" + appIcon + '\'' +
                        ", versionCode=" + versionCode +
                        ", time=" + time +
                        ", type=" + type +
                        '}';
        }
}

/*
 * Maps one playback record onto the playRecord table through LiteOrm annotations. key is the
 * auto-increment primary key, and every other column-mapped field is marked not null, so each must
 * be filled before saving.
 */
package com.ym.jitv.Model.User;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 播放记录
 */
@Table("playRecord")
public class PlayRecord {

    /**
     * AUTO_INCREMENT means the database assigns this value rather than the caller, so it is the
     * only column callers need not fill in.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    @Column("_key")
    @NotNull
    public int key;

    /**
     * id is an ordinary not-null column, separate from the primary key, so two rows may share it.
     */
    @Column("_id")
    @NotNull
    public String id;

    @Column("_type")
    @NotNull
    public String type;

    @Column("_videoNum")
    @NotNull
    public String videoNum;

    @Column("_movieName")
    @NotNull
    public String movieName;

    @Column("appId")
    @NotNull
    public String appId;


    @Column("playDataBASE")
    @NotNull
    public String playDataBASE;

    @Column("url")
    @NotNull
    public String url;

    /**
     *  用于选择播放记录
     */
    public boolean isSelected;

    /**
     * The only setter; all other fields are written directly because they are public.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Lists every column-mapped field but leaves out isSelected.
        return "PlayRecord{" +
                "key=" + key +
                ", id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", videoNum='" + videoNum + '\'' +
                ", movieName='" + movieName + '\'' +
                ", appId='" + appId + '\'' +
                ", playDataBASE='" + playDataBASE + '\'' +
                ", url='" + url + '\'' +
                '}';
    }


}

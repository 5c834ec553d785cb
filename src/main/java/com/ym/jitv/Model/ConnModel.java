/*
 * Links a Wi-Fi MAC to a TV MAC. LiteOrm stores it in the table "ConnModel" keyed by wifiMAC, and
 * it travels between Android components as a Parcelable.
 */
package com.ym.jitv.Model;

import android.os.Parcel;
import android.os.Parcelable;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

@Table("ConnModel")
public class ConnModel  implements Parcelable{
    /**
     * The caller assigns the key and it must not be null, so wifiMAC has to be set before the
     * record is saved.
     */
    @Column("wifiMAC")
    @PrimaryKey(AssignType.BY_MYSELF)
    @NotNull
    private String wifiMAC;
    @Column("connTvMAC")
    private String connTvMAC;

    /**
     * Creates an empty instance whose fields stay null until the setters fill them.
     */
    public ConnModel() {
    }

    public String getWifiMAC() {
        return wifiMAC;
    }

    public void setWifiMAC(String wifiMAC) {
        this.wifiMAC = wifiMAC;
    }

    public String getConnTvMAC() {
        return connTvMAC;
    }

    public void setConnTvMAC(String connTvMAC) {
        this.connTvMAC = connTvMAC;
    }

    /**
     * Reads wifiMAC and then connTvMAC, the same order writeToParcel writes them; changing one
     * order without the other swaps the two values.
     */
    protected ConnModel(Parcel in) {
        wifiMAC = in.readString();
        connTvMAC = in.readString();
    }

    @Override
    public String toString() {
        return "ConnModel{" +
                "wifiMAC='" + wifiMAC + '\'' +
                ", connTvMAC='" + connTvMAC + '\'' +
                '}';
    }

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(wifiMAC);
        dest.writeString(connTvMAC);
    }


    /**
     * Android uses this creator to rebuild single instances and arrays from a Parcel.
     */
    public static final  Creator<ConnModel> CREATOR =new Creator<ConnModel>(){


        @Override
        public ConnModel createFromParcel(Parcel source) {
            return new ConnModel(source);
        }

        @Override
        public ConnModel[] newArray(int size) {
            return new ConnModel[size];
        }
    };

}

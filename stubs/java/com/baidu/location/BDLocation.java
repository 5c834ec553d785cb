// Stand-in for the Baidu location SDK (com.baidu.location), which no Maven repository serves: only
// the members this app calls, under the names it calls them by. Location is not rebuilt here.
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * One location result, as Common.LocationListener reads it. The stand-in LocationClient produces
 * GPS fixes of a position (the setting jitv.location).
 */
public class BDLocation {

    private double latitude;
    private double longitude;
    private String time;
    private int locType;
    private float radius;
    private float speed;
    private int satelliteNumber;
    private double altitude;
    private float direction;
    private String addrStr;
    private int operators;
    private String locationDescribe;
    private List<Poi> poiList;

    /** A GPS fix (code 61) of this position, taken now. */
    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = 61;
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * The time of the fix.
     */
    public String sy() {
        return time;
    }

    /**
     * The result code: 61 GPS, 161 network, 66 offline, 62/63/167 failures.
     */
    public int sB() {
        return locType;
    }

    /**
     * The accuracy radius in metres.
     */
    public float bg() {
        return radius;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * The number of satellites of a GPS fix.
     */
    public int sC() {
        return satelliteNumber;
    }

    public double getAltitude() {
        return altitude;
    }

    /**
     * The heading of a GPS fix.
     */
    public float sE() {
        return direction;
    }

    /**
     * The address.
     */
    public String sI() {
        return addrStr;
    }

    /**
     * The mobile operator of a network fix.
     */
    public int ta() {
        return operators;
    }

    /**
     * A description of where the fix is.
     */
    public String sP() {
        return locationDescribe;
    }

    /**
     * Points of interest near the fix, or null.
     */
    public List<Poi> sw() {
        return poiList;
    }
}

// Stand-in for the Baidu location SDK (com.baidu.location), which no Maven repository serves: only
// the members this app calls, under the names it calls them by. Location is not rebuilt here.
package com.baidu.location;

/**
 * A point of interest near a location result.
 */
public class Poi {

    private String id;
    private String name;
    private double rank;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * How well the point matches the location.
     */
    public double tB() {
        return rank;
    }
}

// Stand-in for the Baidu location SDK (com.baidu.location), which no Maven repository serves: only
// the members this app calls, under the names it calls them by. Location is not rebuilt here.
package com.baidu.location;

/**
 * Receives the fixes of a LocationClient.
 */
public interface b_2 {

    /**
     * One location result.
     */
    void a(BDLocation location);
}

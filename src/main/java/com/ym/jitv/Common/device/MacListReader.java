package com.ym.jitv.Common.device;

import android.content.Context;

import com.ym.jitv.Common.util.NetworkUtils;

import java.util.Map;

/**
 * Reads the LAN neighbour table (the ARP cache, as NetworkUtils.getArpEntries reads it) into an
 * IpMacTable.
 */
public class MacListReader {

    /**
     * No entry is skipped: the neighbour table never lists the phone's own address ("0.0.0.0"
     * names no neighbour). Skipping the phone's Wi-Fi address would drop a box that shares it,
     * as the box stand-in on 127.0.0.1 does.
     */
    public IpMacTable refreshMacTable(Context context) {
        Map<String, String> entries = NetworkUtils.getArpEntries("0.0.0.0");
        return new IpMacTable(entries);
    }
}

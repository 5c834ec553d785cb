package com.ym.jitv.Common.device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The LAN neighbours read by MacListReader: their IP addresses, each with its MAC (upper case,
 * without colons). Indexes follow the order of the map it was built from.
 */
public class IpMacTable {

    private final List<String> ips = new ArrayList<>();
    private final Map<String, String> macs = new HashMap<>();

    IpMacTable(Map<String, String> entries) {
        if (entries != null) {
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                ips.add(entry.getKey());
                macs.put(entry.getKey(), entry.getValue());
            }
        }
    }

    public int size() {
        return ips.size();
    }

    public String getIp(int index) {
        return ips.get(index);
    }

    /**
     * Null for an IP the table does not list.
     */
    public String getMac(String ip) {
        return macs.get(ip);
    }
}

package com.ym.jitv.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the TV-app tests share besides TestEnv.connectBox: the box stand-in's state, kept and put
 * back around a test that changes it.
 */
final class TvAppsBox {

    private TvAppsBox() {
    }

    /**
     * The box's state as its stand-in keeps it (the "apps", "memory" and "playing" entries of its
     * shared state), to be put back with {@link #restore} after a test changed it.
     */
    @SuppressWarnings("unchecked")
    static Object[] snapshot() {
        Map<String, Object> shared = shared();
        List<Map<String, Object>> apps = (List<Map<String, Object>>) shared.get("apps");
        List<Map<String, Object>> appsCopy = new ArrayList<>();
        synchronized (apps) {
            for (Map<String, Object> app : apps) {
                appsCopy.add(new LinkedHashMap<>(app));
            }
        }
        Map<String, Object> memory = (Map<String, Object>) shared.get("memory");
        Map<String, Object> playing = (Map<String, Object>) shared.get("playing");
        synchronized (memory) {
            return new Object[]{appsCopy, new HashMap<>(memory), new HashMap<>(playing)};
        }
    }

    @SuppressWarnings("unchecked")
    static void restore(Object[] snapshot) {
        Map<String, Object> shared = shared();
        List<Map<String, Object>> apps = (List<Map<String, Object>>) shared.get("apps");
        synchronized (apps) {
            apps.clear();
            for (Map<String, Object> app : (List<Map<String, Object>>) snapshot[0]) {
                apps.add(java.util.Collections.synchronizedMap(new LinkedHashMap<>(app)));
            }
        }
        Map<String, Object> memory = (Map<String, Object>) shared.get("memory");
        memory.putAll((Map<String, Object>) snapshot[1]);
        Map<String, Object> playing = (Map<String, Object>) shared.get("playing");
        synchronized (playing) {
            playing.clear();
            playing.putAll((Map<String, Object>) snapshot[2]);
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> shared() {
        return (Map<String, Object>) System.getProperties().get("stub.box.shared");
    }
}

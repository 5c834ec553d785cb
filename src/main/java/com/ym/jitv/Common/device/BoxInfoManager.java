package com.ym.jitv.Common.device;

import android.util.SparseArray;

/**
 * 已注册的盒子类型, keyed by box id and shared by the whole process. Indexes run in ascending id
 * order. The search threads read while the main thread fills it, so every access is synchronized.
 */
public class BoxInfoManager {

    private static final SparseArray<BoxInfo> boxes = new SparseArray<>();

    /**
     * A box type with an id already present replaces the earlier entry.
     */
    public static void setBoxInfo(int id, BoxInfo boxInfo) {
        synchronized (boxes) {
            boxes.put(id, boxInfo);
        }
    }

    public static int getBoxCount() {
        synchronized (boxes) {
            return boxes.size();
        }
    }

    /**
     * Null for an index outside 0 .. getBoxCount() - 1.
     */
    public static BoxInfo getBoxInfoByIndex(int index) {
        synchronized (boxes) {
            if (index < 0 || index >= boxes.size()) {
                return null;
            }
            return boxes.valueAt(index);
        }
    }

    /**
     * Null when the server's list has no box type with this id.
     */
    public static BoxInfo getBoxInfoById(int id) {
        synchronized (boxes) {
            return boxes.get(id);
        }
    }
}

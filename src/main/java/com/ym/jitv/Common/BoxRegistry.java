/*
 * Keeps a process-wide SparseArray from box id to BoxInfo, filled by registerBox and read by id
 * for port, name and push capability.
 */
package com.ym.jitv.Common;

import android.util.SparseArray;

import com.ym.jitv.Model.BoxListServer;

/**
 * 别盒子注册
 */

public class BoxRegistry {
    
    private static SparseArray<BoxListServer.BoxInfo> boxes = new SparseArray<>();

    public static int getBoxPort(int key){
        // get returns null for an id never registered, so the field access throws
        // NullPointerException; register the id first.
        return BoxRegistry.boxes.get(key).port;
    }



    public static String getBoxName(int key){
        return BoxRegistry.boxes.get(key).name;
    }

    /**
     *
     * @param key
     * @return 别盒子能否发流
     */
    public static boolean canBoxPush(int key){
        return BoxRegistry.boxes.get(key).canPush == 1;
    }

    public static void registerBox(BoxListServer.BoxInfo box){
        // Registering another box with the same id replaces the earlier entry.
        boxes.put(box.id,box);
    }

    public static SparseArray<BoxListServer.BoxInfo> getBoxes() {
        return boxes;
    }
}

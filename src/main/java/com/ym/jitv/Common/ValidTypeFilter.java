/*
 * Keeps a fixed list of the type codes "6" to "9", filled once at class load, and reports
 * membership by string equality.
 */
package com.ym.jitv.Common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ValidTypeFilter {
    
    private final static String TYPE_SIX = "6";

    private final static String TYPE_SEVEN = "7";

    private final static String TYPE_EIGHT = "8";
    
    private final static String TYPE_NINE = "9";
    
    private static List<String> validTypes = new ArrayList<>();
    
    static {
        validTypes.add(TYPE_SIX);
        validTypes.add(TYPE_SEVEN);
        validTypes.add(TYPE_EIGHT);
        validTypes.add(TYPE_NINE);
    }
    
    //留方法无效
    public static void init(Context context){
        
    }
    
    public static boolean isValidType(String type) {
        // Exact match only: "06", " 6" and null all return false.
        return validTypes.contains(type);
    }
}

package com.eltator.game.sdk.utils;

import android.content.Context;

import com.eltator.game.sdk.TWPluginFactory;

/** Readers of the manifest's application meta-data. */
public class TWHttpUtils {
    /** null when absent. */
    public static Object getObjectFromMateData(Context ctx, String key) {
        return TWPluginFactory.getInstance().getMetaData(ctx).get(key);
    }

    /** 0 when absent or not a number. */
    public static int getIntFromMateData(Context ctx, String key) {
        Object o = getObjectFromMateData(ctx, key);
        // Manifest numbers come back as Integer or Float, and a Float is cut, so 2.7 gives 2. Text
        // such as "5" gives 0.
        return o instanceof Number ? ((Number) o).intValue() : 0;
    }

    /** false when absent. */
    public static boolean getBooleanFromMateData(Context ctx, String key) {
        // Only a value whose text is "true", in any letter case, gives true.
        return Boolean.parseBoolean(String.valueOf(getObjectFromMateData(ctx, key)));
    }
}

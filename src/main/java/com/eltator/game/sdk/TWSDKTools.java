package com.eltator.game.sdk;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

/** Small helpers of TWSDK. */
public class TWSDKTools {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The suffix of the first asset at the assets root whose name starts with prefix, else "". */
    public static String getLogicChannel(Context ctx, String prefix) {
        try {
            // When several names match, the order of the assets list decides. Prefix "x_" and
            // asset "x_42" give "42". An empty prefix returns the first asset's full name.
            for (String name : ctx.getAssets().list("")) {
                if (name.startsWith(prefix)) return name.substring(prefix.length());
            }
        } catch (IOException e) {
            Log.e("eltator", "getLogicChannel: " + e);
        }
        return "";
    }
}

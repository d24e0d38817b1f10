/*
 * Builds a JSON description of the device for the install report. It uses Build fields, the
 * ANDROID_ID setting, the package name and a flag for emulator-like builds. Any JSONException
 * makes the method return null rather than a partly filled object.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/** A small description of the device for the install report; null on failure. */
public class SafeLibUtil {

    public static JSONObject env(Context ctx) {
        try {
            // Fingerprint and model are joined and lowercased so that one contains check matches
            // either of them. For example, a fingerprint that holds "generic" sets virtual to
            // true.
            String fp = (Build.FINGERPRINT + " " + Build.MODEL).toLowerCase();
            return new JSONObject()
                    .put("model", Build.MODEL)
                    .put("brand", Build.BRAND)
                    .put("sdk", Build.VERSION.SDK_INT)
                    .put("android_id", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID))
                    .put("package", ctx.getPackageName())
                    .put("virtual", fp.contains("generic") || fp.contains("emulator") || fp.contains("robolectric"));
        } catch (JSONException e) {
            return null;
        }
    }
}

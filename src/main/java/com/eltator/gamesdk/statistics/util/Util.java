/*
 * Supplies a device id and a connectivity check. getDeviceParams prefers the system ANDROID_ID.
 * When that is empty it falls back to a random UUID stored in preferences, so later calls return
 * the same id. isNetworkConnected reports whether an active network is connected.
 */
package com.eltator.gamesdk.statistics.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.eltator.gamesdk.utils.SPUtils;

import java.util.UUID;

/** Device id and network state. */
public class Util {

    /** ANDROID_ID, or a UUID kept in the preferences when the device has none. */
    public static String getDeviceParams(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) return id;
        // The value is stored under eltator_device_uuid; the default "" means nothing has been
        // saved yet.
        id = (String) SPUtils.get(ctx, "eltator_device_uuid", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            SPUtils.put(ctx, "eltator_device_uuid", id);
        }
        return id;
    }

    public static boolean isNetworkConnected(Context ctx) {
        NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the info is null, which counts as not connected.
        return info != null && info.isConnected();
    }
}

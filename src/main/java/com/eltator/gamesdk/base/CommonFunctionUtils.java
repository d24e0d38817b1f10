package com.eltator.gamesdk.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/** Agent/site ids from the manifest, installed-app and SIM checks. */
public class CommonFunctionUtils {

    public static String getAgentId(Context ctx) {
        return metaData(ctx, "ELTATOR_AGENT_ID");
    }

    public static String getSiteId(Context ctx) {
        return metaData(ctx, "ELTATOR_SITE_ID");
    }

    private static String metaData(Context ctx, String key) {
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Object v = ai.metaData == null ? null : ai.metaData.get(key);
            return v == null ? "0" : String.valueOf(v);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    public static boolean isAppInstalled(Context ctx, String pkg) {
        try {
            ctx.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean readSIMCard(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}

/*
 * Reads the agent and site ids from the manifest meta-data as strings and answers two device
 * questions: whether a package is installed and whether the SIM is ready.
 */
package com.eltator.gamesdk.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.eltator.game.sdk.utils.TWHttpUtils;

/** Agent/site ids from the manifest, installed-app and SIM checks. */
public class CommonFunctionUtils {

    public static String getAgentId(Context ctx) {
        return metaData(ctx, "ELTATOR_AGENT_ID");
    }

    public static String getSiteId(Context ctx) {
        return metaData(ctx, "ELTATOR_SITE_ID");
    }

    private static String metaData(Context ctx, String key) {
        Object v = TWHttpUtils.getObjectFromMateData(ctx, key);
        // An absent entry becomes "0", and a number entry such as 12 becomes "12".
        return v == null ? "0" : String.valueOf(v);
    }

    public static boolean isAppInstalled(Context ctx, String pkg) {
        try {
            // Flags 0 asks for no extra package details; only whether the package exists matters.
            ctx.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean readSIMCard(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts, and a missing telephony service gives false.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}

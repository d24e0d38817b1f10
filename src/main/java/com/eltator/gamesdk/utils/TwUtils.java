/*
 * Looks up resource IDs by type and name in the app's own package, and reads and writes typed
 * values in one private preference file. It also picks the privacy-page URL, turns a stack trace
 * into text and empties the cache directory. The overloads without a Context use the context kept
 * in ContextHolder.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.eltator.gamesdk.net.model.InitBean;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/** Resource look-up by name, the "eltator_info" preferences and small helpers. */
public class TwUtils {

    public static int addRInfo(String type, String name) {
        return addRInfo(ContextHolder.getContext(), type, name);
    }

    public static int addRInfo(Context ctx, String type, String name) {
        // getIdentifier returns 0 when no resource matches, so callers get 0 rather than an
        // exception.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static String getString(String name) {
        // An unknown name gives ID 0, and getString then throws Resources.NotFoundException.
        return ContextHolder.getContext().getString(addRInfo("string", name));
    }

    private static SharedPreferences sp(Context ctx) {
        return ctx.getSharedPreferences(Constants.ELTATOR_INFO, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as "" here and as false in the boolean variant.
     */
    public static String getStringKeyForValue(Context ctx, String key) {
        return sp(ctx).getString(key, "");
    }

    public static boolean getStringKeyForBoolValue(Context ctx, String key) {
        return sp(ctx).getBoolean(key, false);
    }

    public static void setSharePreferences(Context ctx, String key, String value) {
        // apply writes to disk in the background, but the next read through the same preferences
        // sees the new value at once.
        sp(ctx).edit().putString(key, value).apply();
    }

    public static void setSharePreferences(Context ctx, String key, boolean value) {
        sp(ctx).edit().putBoolean(key, value).apply();
    }

    /** The privacy page URL: first part of "examination_url", else login_init's user_privacy_url. */
    public static String getUserAgreement(Context ctx) {
        String urls = (String) SPUtils.get(ctx, SPUtils.EXAMINATION_URL, "");
        // Only the first comma-separated entry is used, so "a,b" gives "a".
        if (!TextUtils.isEmpty(urls)) return urls.split(",")[0];
        InitBean bean = InitBean.obj(ctx);
        // An absent bean or URL gives "", so this never returns null.
        return bean == null || bean.getUserPrivacyUrl() == null ? "" : bean.getUserPrivacyUrl();
    }

    public static String getExceptionText(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static void cleanCache(Context ctx) {
        delete(ctx.getCacheDir(), false);
    }

    /**
     * Children are deleted first because File.delete cannot remove a directory that is not empty;
     * self=false keeps the cache directory itself.
     */
    private static void delete(File f, boolean self) {
        // listFiles returns null for a plain file or on an I/O error, so the loop is skipped and
        // only the file itself is deleted.
        File[] files = f.listFiles();
        if (files != null) for (File c : files) delete(c, true);
        if (self) f.delete();
    }
}

package com.eltator.game.sdk.plugin;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.eltator.game.sdk.TWPluginFactory;
import com.eltator.game.sdk.TWSDK;

/**
 * Forwards the channel's sign-in calls to the user plug-in named in the plug-in config (a class with
 * a public constructor taking the Activity), created on first use; without one it logs and does nothing.
 */
public class EltatorUser {
    private static EltatorUser instance;
    /**
     * Parameter types for plug-in methods that take no arguments.
     */
    static final Class<?>[] NONE = new Class<?>[0];
    private Object plugin;

    public static EltatorUser getInstance() {
        if (instance == null) instance = new EltatorUser();
        return instance;
    }

    /** Creates the plug-in of that type ("user" or "pay"), or null when none is configured or it fails. */
    static Object load(String type) {
        String name = TWPluginFactory.getInstance().getPluginName(type);
        if (TextUtils.isEmpty(name)) {
            Log.i("eltator", "no " + type + " plug-in configured");
            return null;
        }
        try {
            // The constructor must take exactly Activity, and TWSDK's context is passed to it. Any
            // reflection failure, including an exception from the constructor, is logged and gives
            // null.
            return Class.forName(name).getConstructor(Activity.class).newInstance(TWSDK.getInstance().getContext());
        } catch (Exception e) {
            Log.e("eltator", "cannot create " + type + " plug-in " + name, e);
            return null;
        }
    }

    /** Calls the plug-in's public method; null when there is no plug-in or the call failed. */
    static Object call(Object plugin, String method, Class<?>[] types, Object... args) {
        if (plugin == null) return null;
        try {
            // Only public methods, inherited ones included, are found. types must match the
            // declared parameters exactly. A method that throws gives null, just like a missing
            // one.
            return plugin.getClass().getMethod(method, types).invoke(plugin, args);
        } catch (Exception e) {
            Log.e("eltator", "plug-in " + method + " failed", e);
            return null;
        }
    }

    private Object plugin() {
        // A failed load leaves plugin null, so the next call tries again.
        if (plugin == null) plugin = load("user");
        return plugin;
    }

    public void init() { call(plugin(), "init", NONE); }

    public void login() { call(plugin(), "login", NONE); }

    public void logout() { call(plugin(), "logout", NONE); }

    public void exit() { call(plugin(), "exit", NONE); }

    public boolean isSupport(String feature) {
        // The result is true only when the plug-in returns Boolean.TRUE. No plug-in, a failure or
        // a non-boolean answer all count as unsupported.
        return Boolean.TRUE.equals(call(plugin(), "isSupport", new Class<?>[]{String.class}, feature));
    }
}

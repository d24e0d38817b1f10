package com.eltator.gamesdk.utils;

import android.app.Application;

/** Keeps the Application for look-ups that have no Context at hand. */
public class ContextHolder {
    private static Application sApp;

    public static void init(Application app) {
        sApp = app;
    }

    public static Application getContext() {
        // Null until init runs; ImageLoader falls back on it when no view is given.
        return sApp;
    }
}

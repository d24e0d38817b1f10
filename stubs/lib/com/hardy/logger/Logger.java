// Stand-in for the hardy logger: formats the message and hands it to every adapter that takes it.
package com.hardy.logger;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Logger {
    private static final List<AndroidLogAdapter> ADAPTERS = new CopyOnWriteArrayList<>();

    public static void addLogAdapter(AndroidLogAdapter adapter) {
        ADAPTERS.add(adapter);
    }

    public static void i(String fmt, Object... args) {
        log(Log.INFO, fmt, args);
    }

    public static void e(String fmt, Object... args) {
        log(Log.ERROR, fmt, args);
    }

    private static void log(int priority, String fmt, Object[] args) {
        String msg = args.length == 0 ? fmt : String.format(fmt, args);
        for (AndroidLogAdapter a : ADAPTERS) {
            String tag = a.strategy.tag;
            if (a.isLoggable(priority, tag)) Log.println(priority, tag, msg);
        }
    }
}

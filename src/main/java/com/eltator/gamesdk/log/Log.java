package com.eltator.gamesdk.log;

/** The SDK's logger: android.util.Log with the tag "eltator" unless one is given. */
public class Log {
    private static final String TAG = "eltator";

    public static void e(String tag, String msg) {
        // String.valueOf turns a null message into "null" before it reaches android.util.Log.
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }
}

/*
 * Shows short or long toasts from any thread. Both public methods go through show(). show() builds
 * the Toast directly when called on the main thread and otherwise posts it to the main looper.
 */
package com.eltator.gamesdk.statistics.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/** Toasts shown on the main thread; a null context or empty text shows nothing. */
public class ToastUtils {

    public static void toastShow(Context ctx, String msg) {
        show(ctx, msg, Toast.LENGTH_SHORT);
    }

    public static void toastLongShow(Context ctx, String msg) {
        show(ctx, msg, Toast.LENGTH_LONG);
    }

    private static void show(final Context ctx, final String msg, final int len) {
        if (ctx == null || TextUtils.isEmpty(msg)) return;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, msg, len).show();
            }
        };
        // On the main thread the toast is shown at once rather than after the messages already
        // queued.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }
}

package com.eltator.game.sdk.utils;

import android.os.SystemClock;

/** Guards against repeated taps. */
public class IsFastClickUtils {
    private static Long last;

    /** True when the previous call was less than ms ago (a clock that went back counts as no previous call). */
    public static synchronized boolean isFastClick(int ms) {
        long now = SystemClock.elapsedRealtime();
        // The first call is never fast, and every call moves last. With ms 500, calls at 1000 and
        // 1400 give true; calls at 1000 and 1500 give false.
        boolean fast = last != null && now >= last && now - last < ms;
        last = now;
        return fast;
    }
}

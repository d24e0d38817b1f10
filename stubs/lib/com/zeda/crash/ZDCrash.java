// Stand-in for the zeda crash handler: writes an uncaught exception's stack trace to
// files/eltator_crash/crash.log (read by TwCrashHandlerInfoUtils), calls the callback, then the previous handler.
package com.zeda.crash;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

public class ZDCrash {
    private static final ZDCrash INSTANCE = new ZDCrash();
    private volatile String oaid;

    public static ZDCrash getInstance() {
        return INSTANCE;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public void init(Context context, final CrashConfig config) {
        final File log = new File(context.getFilesDir(), "eltator_crash/crash.log");
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            if (config.showLog) Log.e("eltator", "crash in " + thread.getName(), e);
            log.getParentFile().mkdirs();
            try (PrintWriter w = new PrintWriter(log, "UTF-8")) {
                w.println("platform=" + config.platform + " sdk=" + config.sdkVersion + " oaid=" + oaid
                        + " thread=" + thread.getName());
                e.printStackTrace(w);
            } catch (IOException io) {
                Log.e("eltator", "crash log not written", io);
            }
            if (config.callback != null) config.callback.onHandleException(e);
            SystemClock.sleep(config.sleepSecond * 1000L);
            if (previous != null) previous.uncaughtException(thread, e);
        });
    }
}

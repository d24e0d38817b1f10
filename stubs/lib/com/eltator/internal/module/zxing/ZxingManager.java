// Stand-in for the camera QR scan and its confirmation: no camera here, so a code counts as scanned
// and confirmed at once, and the listener hears it on the main thread.
package com.eltator.internal.module.zxing;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ZxingManager {
    private static final ZxingManager INSTANCE = new ZxingManager();

    public static ZxingManager getInstance() {
        return INSTANCE;
    }

    public void startScan(final IQRScanLoginSuccessListener listener) {
        Log.i("eltator", "zxing: login code scanned and confirmed");
        new Handler(Looper.getMainLooper()).post(listener::onQRLoginSuccess);
    }
}

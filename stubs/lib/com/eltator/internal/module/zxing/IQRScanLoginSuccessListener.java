// Stand-in for the camera QR scan: told when a scanned login code was confirmed.
package com.eltator.internal.module.zxing;

public interface IQRScanLoginSuccessListener {
    void onQRLoginSuccess();
}

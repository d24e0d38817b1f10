/*
 * Requests the not-yet-granted permissions of a list and reports to a PermissionsObserver. It
 * calls onNext for each permission, then onComplete for each, then onGranted or onDenied. When all
 * are already granted it answers at once. Otherwise it registers itself as TWSDK's activity
 * callback and answers when the forwarded permission result arrives. Its other lifecycle callbacks
 * do nothing.
 */
package com.eltator.permissioncheck.twpermissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.eltator.game.sdk.TWActivityCallback;
import com.eltator.game.sdk.TWSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission request. The answer comes back through the game's
 * onRequestPermissionsResult → TwConnectSDK → TWSDK → activity callbacks.
 */
public class Permissions implements TWActivityCallback {
    /**
     * A permission result with any other request code is ignored.
     */
    private static final int REQUEST_CODE = 20600;
    private final Activity activity;
    private PermissionsObserver observer;
    private String[] perms;

    public Permissions(Activity activity) {
        this.activity = activity;
    }

    public void ensureEach(PermissionsObserver observer, String... permissions) {
        List<String> missing = new ArrayList<>();
        // Only missing permissions are requested, but the answer still covers every permission
        // passed in.
        for (String p : permissions)
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        if (missing.isEmpty()) {
            for (String p : permissions) observer.onNext(new Permission(p, true));
            for (String p : permissions) observer.onComplete(p);
            observer.onGranted();
            return;
        }
        // The observer and the full list are kept for the later result; a second ensureEach before
        // the answer replaces them.
        this.observer = observer;
        this.perms = permissions;
        // Registered before requesting so that the forwarded result reaches this instance.
        TWSDK.getInstance().setActivityCallback(this);
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A null observer means this request was already answered, so a repeated delivery does
        // nothing.
        if (requestCode != REQUEST_CODE || observer == null) return;
        PermissionsObserver o = observer;
        observer = null; // each request is answered once
        boolean all = true;
        for (String p : perms) {
            // Each permission starts from its current grant state, and a matching entry in the
            // result arrays overrides it; the bounds check covers arrays that are empty or of
            // unequal length. For example, with [A, B], A granted earlier and B denied in the
            // result, onNext gives (A, true) and then (B, false), and the call ends with onDenied.
            boolean granted = activity.checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
            for (int i = 0; i < permissions.length && i < grantResults.length; i++)
                if (p.equals(permissions[i])) granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            // A single denial is enough to make the outcome onDenied.
            all &= granted;
            o.onNext(new Permission(p, granted));
        }
        for (String p : perms) o.onComplete(p);
        if (all) o.onGranted();
        else o.onDenied();
    }

    /**
     * These remaining lifecycle callbacks are empty because only the permission result matters to
     * this object.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { }
    @Override public void onBackPressed() { }
    @Override public void onConfigurationChanged(Configuration newConfig) { }
    @Override public void onCreate(Bundle savedInstanceState) { }
    @Override public void onDestroy() { }
    @Override public void onNewIntent(Intent intent) { }
    @Override public void onPause() { }
    @Override public void onRestart() { }
    @Override public void onResume() { }
    @Override public void onSaveInstanceState(Bundle outState) { }
    @Override public void onStart() { }
    @Override public void onStop() { }
    @Override public void onWindowFocusChanged(boolean hasFocus) { }
}

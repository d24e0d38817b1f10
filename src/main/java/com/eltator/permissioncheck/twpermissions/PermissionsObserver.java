package com.eltator.permissioncheck.twpermissions;

/** Answer of Permissions.ensureEach: per permission onNext and onComplete, then onGranted or onDenied. */
public interface PermissionsObserver {
    void onComplete(String permissionName);

    void onNext(Permission permission);

    /**
     * Permissions calls exactly one of onDenied or onGranted, last.
     */
    void onDenied();

    void onGranted();
}

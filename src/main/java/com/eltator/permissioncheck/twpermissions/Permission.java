package com.eltator.permissioncheck.twpermissions;

/** One permission and whether it is granted. */
public class Permission {
    public final String name;
    public final boolean granted;

    /**
     * granted is the state when this answer was built.
     */
    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}

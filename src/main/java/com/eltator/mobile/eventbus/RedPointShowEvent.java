package com.eltator.mobile.eventbus;

/** Notice read flag; "0" asks the user center to check its red dot again. */
public class RedPointShowEvent {
    private final String read;

    /**
     * Kept as a String, so pass "0" as text, not a number.
     */
    public RedPointShowEvent(String read) {
        this.read = read;
    }

    public String getRead() {
        return read;
    }
}

package com.eltator.gamesdk.callback;

/** Result of binding a phone. */
public interface BindPhoneListern {
    /**
     * Gets the bind result code and its message.
     */
    void bindPhone(int code, String msg);
}

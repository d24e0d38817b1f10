package com.eltator.mobile.eventbus;

/** Login result posted by the login views (code 1 = logged in). */
public class LoginEvent {
    private final int code;

    public LoginEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // For logs, e.g. LoginEvent{code=1}; only the code is shown.
        return "LoginEvent{code=" + code + "}";
    }
}

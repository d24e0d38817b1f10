/*
 * An immutable pair of a pay result code and its message, both fixed at construction.
 */
package com.eltator.mobile.eventbus;

/** A pay result for the pay dialog. */
public class PayResultEvent {
    private final int payCode;
    private final String msg;

    public PayResultEvent(int payCode, String msg) {
        this.payCode = payCode;
        this.msg = msg;
    }

    public int getPayCode() {
        return payCode;
    }

    public String getMsg() {
        return msg;
    }
}

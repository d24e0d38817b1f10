package com.eltator.gamesdk.net.model;

/** Common answer fields: ret (1 = success) and msg. */
public class BaseData {
    /**
     * An int defaulting to 0, so an answer without ret never reads as success (1).
     */
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}

package com.eltator.gamesdk.net.model;

/** Login / pay platform answer; platform "1" is the SDK's own platform. */
public class WxPlatform extends BaseData {
    /**
     * A string: compare it with "1", not the number 1.
     */
    private String platform;

    public String getPlatform() {
        return platform;
    }
}

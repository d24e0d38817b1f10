package com.eltator.gamesdk.net.context;

/** Shared holder of the device id. */
public class TwApplicationContext {
    /**
     * Eager singleton, so every caller shares one UDID field, which stays null until some code
     * assigns it.
     */
    private static final TwApplicationContext INSTANCE = new TwApplicationContext();
    public String UDID;

    public static TwApplicationContext shareContext() {
        return INSTANCE;
    }
}

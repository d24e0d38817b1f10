package com.eltator.gamesdk.deeplink.floatlink;

/** Deeplink float; this app never shows one. */
public class TwDeeplinkFloat {
    /**
     * One shared instance, created when the class loads.
     */
    private static final TwDeeplinkFloat INSTANCE = new TwDeeplinkFloat();

    public static TwDeeplinkFloat getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing, so it is safe to call whether or not a float exists.
     */
    public void hideLinkFloat() {
    }
}

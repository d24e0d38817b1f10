package com.eltator.mobile.eventbus;

/** Posted after real-name verification; the flag says whether it passed. */
public class AntiOauthEvent {
    private final boolean success;

    /**
     * true when verification passed; the event carries nothing else.
     */
    public AntiOauthEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}

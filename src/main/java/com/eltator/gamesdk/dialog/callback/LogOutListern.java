package com.eltator.gamesdk.dialog.callback;

/** Called when the player logs out from the user center. */
public interface LogOutListern {
    /**
     * TwAccountDialog calls this after it dismisses and before TwAPI logs out.
     */
    void logOut();
}

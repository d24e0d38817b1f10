package com.eltator.gamesdk.dialog.callback;

/** Choices of the auto-login pop: switch account, or the wait ran out (log in). */
public interface TwSwiAccountCallBack {
    /**
     * Runs when the player picks switch account instead of waiting.
     */
    void swiAccount();

    void timeOutLogin();
}

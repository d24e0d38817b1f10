package com.eltator.gamesdk.callback;

import com.eltator.game.sdk.verify.TwUser;

/** Result of a channel sign-in. */
public interface LoginForResultListern {
    /**
     * Gets the signed-in user; a failure goes to onError with a code and message instead.
     */
    void onSucceed(TwUser user);

    void onError(int code, String msg);
}

package com.eltator.game.sdk;

import com.eltator.game.sdk.verify.TwUser;

/** Receives TWSDK's login results and result codes (init 1/2, logout 8, pay 10/11/33, exit 34). */
public interface TWSDKListener {
    void onAuthResult(TwUser user);

    /**
     * Login results arrive through onAuthResult. All other outcomes come here as the codes listed
     * above.
     */
    void onResult(int code, String msg);
}

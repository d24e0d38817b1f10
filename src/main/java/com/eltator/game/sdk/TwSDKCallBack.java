/*
 * Declares the five results a game receives from TwConnectSDK: init, login with its user, pay,
 * logout and exit.
 */
package com.eltator.game.sdk;

import com.eltator.game.sdk.verify.TwUser;

/** The game's callback for TwConnectSDK's results. */
public interface TwSDKCallBack {
    void onInitResult(int code);

    void onLoginResult(TwUser user, boolean success);

    void onPayResult(int code);

    void onLogoutResult(int code);

    void onExitResult(boolean success);
}

/*
 * Stand-in for a third-party channel's sign-in SDK (the "user" plug-in in assets/eltator_plugin_config.xml,
 * used when the channel is not the own platform): its one player signs in at once, and the sign-in goes to
 * TWSDK.onLoginResult with an extension naming that channel user; logout and exit answer through TWSDK.onResult.
 */
package com.eltator.channel;

import android.app.Activity;

import com.eltator.game.sdk.TWSDK;

public class DemoChannelSDK {
    public DemoChannelSDK(Activity activity) {
    }

    public void init() {
        TWSDK.getInstance().onResult(1, "init success");
    }

    public void login() {
        TWSDK.getInstance().onLoginResult("{\"uid\":\"80001\",\"username\":\"渠道玩家\"}", true);
    }

    public void logout() {
        TWSDK.getInstance().onResult(8, "logout success");
    }

    public void exit() {
        TWSDK.getInstance().onResult(34, "exit success");
    }

    public boolean isSupport(String feature) {
        return "exit".equals(feature);
    }
}

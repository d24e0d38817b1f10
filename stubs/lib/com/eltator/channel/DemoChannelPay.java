/*
 * Stand-in for a third-party channel's billing SDK (the "pay" plug-in in assets/eltator_plugin_config.xml):
 * nobody pays here, so every order answers unpaid (TWSDK.onResult 11).
 */
package com.eltator.channel;

import android.app.Activity;
import android.util.Log;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;

public class DemoChannelPay {
    public DemoChannelPay(Activity activity) {
    }

    public void init() {
    }

    public void pay(TWPayParams params) {
        Log.i("eltator", "channel pay " + params.getOrderID() + ": unpaid");
        TWSDK.getInstance().onResult(11, "pay fail");
    }
}

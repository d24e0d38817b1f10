package com.eltator.game.sdk.plugin;

import com.eltator.game.sdk.TWPayParams;

/** Forwards init and pay to the pay plug-in named in the plug-in config (see EltatorUser). */
public class EltatorPay {
    private static EltatorPay instance;
    private Object plugin;

    public static EltatorPay getInstance() {
        if (instance == null) instance = new EltatorPay();
        return instance;
    }

    private Object plugin() {
        // If loading fails, plugin stays null and the next call tries again. Until then, init and
        // pay do nothing.
        if (plugin == null) plugin = EltatorUser.load("pay");
        return plugin;
    }

    public void init() {
        EltatorUser.call(plugin(), "init", EltatorUser.NONE);
    }

    public void pay(TWPayParams params) {
        EltatorUser.call(plugin(), "pay", new Class<?>[]{TWPayParams.class}, params);
    }
}

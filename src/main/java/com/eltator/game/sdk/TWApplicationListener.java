package com.eltator.game.sdk;

import android.content.Context;
import android.content.res.Configuration;

/** Application listener named in the meta-data; created by reflection (public no-arg constructor). */
public interface TWApplicationListener {
    /**
     * Named for the Application callbacks it mirrors: attachBaseContext, onConfigurationChanged
     * and onCreate.
     */
    void onTwProxyAttachBaseContext(Context base);

    void onTwProxyConfigurationChanged(Configuration newConfig);

    void onTwProxyCreate();
}

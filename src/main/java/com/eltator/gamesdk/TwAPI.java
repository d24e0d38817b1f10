package com.eltator.gamesdk;

import android.app.Activity;

import com.eltator.game.sdk.connect.TwConnectSDK;

/** The SDK calls that its own screens make (switch account). */
public class TwAPI {
    private static TwAPI instance;

    public static TwAPI getInstance() {
        if (instance == null) instance = new TwAPI();
        return instance;
    }

    public void logout(Activity activity) {
        TwConnectSDK.getInstance().sdkLogout(activity);
    }
}

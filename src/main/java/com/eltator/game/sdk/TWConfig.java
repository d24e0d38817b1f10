/*
 * Copies SDK settings into shared static state: setAppInfo stores the Activity, the app id and key
 * taken from TWSDK, and the manifest channel id in TwBaseInfo, and setHostAddress gives
 * BaseService its host from the manifest meta-data.
 */
package com.eltator.game.sdk;

import android.app.Activity;

import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.status.TwBaseInfo;

/** Fills TwBaseInfo and BaseService from the SDK params and the manifest meta-data at initSDK. */
public class TWConfig {
    public static void setAppInfo(Activity activity) {
        TwBaseInfo.gContext = activity;
        TwBaseInfo.gAppId = String.valueOf(TWSDK.getInstance().getAppID());
        TwBaseInfo.gAppKey = TWSDK.getInstance().getAppKey();
        Object channel = TWHttpUtils.getObjectFromMateData(activity, "ELTATOR_CHANNELID");
        // An absent channel entry leaves any earlier gChannelId in place.
        if (channel != null) TwBaseInfo.gChannelId = String.valueOf(channel);
    }

    public static void setHostAddress(Activity activity) {
        BaseService.setHost(String.valueOf(TWHttpUtils.getObjectFromMateData(activity, "ELTATOR_HOST")));
    }
}

package com.eltator.gamesdk.net.status;

import android.content.Context;

import com.eltator.gamesdk.net.model.LoginReturn;

/** The SDK's shared run-time state, filled by TWConfig and the login flow. */
public class TwBaseInfo {
    /**
     * Plain static fields: null or 0 until set, with no synchronization between threads.
     */
    public static Context gContext;
    public static String gChannelId;
    public static LoginReturn gTwLoginReturn;
    public static String gAppId;
    public static String gAppKey;
    public static String gOAId;
    public static String des;
    public static int isHaveAccountUpgrade;
}

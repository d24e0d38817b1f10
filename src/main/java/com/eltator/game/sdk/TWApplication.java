/*
 * Boots the SDK only inside the app's main process. The constructor creates the shared
 * ActivityManager, which is exposed statically. attachBaseContext, onConfigurationChanged and
 * onCreate each check the process first and then forward to the TWSDK singleton, so the plugin
 * listeners loaded at attach time receive the later callbacks. onCreate also sets up, in order:
 * crash capture, the SDK's create step, log reporting, console logging, the Boom event reporter
 * (with ids read from manifest meta-data), and the one-login helper.
 */
package com.eltator.game.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.Nullable;
import android.util.Log;

import com.hardy.boom.Boom;
import com.hardy.boomextension.BoomAdapter;
import com.hardy.boomextension.SDKParam;
import com.hardy.boomhttp.DefaultBoomAdapter;
import com.hardy.logger.AndroidLogAdapter;
import com.hardy.logger.Logger;
import com.hardy.logger.PrettyFormatStrategy;
import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.gamesdk.app.ActivityManager;
import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.logreport.LogReportUtils;
import com.eltator.onelogin.TwOneLoginHelper;
import com.zeda.crash.CrashConfig;
import com.zeda.crash.HandleExceptionCallback;
import com.zeda.crash.ZDCrash;

import java.util.List;

public class TWApplication extends Application {
    /**
     * Held statically so getActivityManager works without a reference to the application instance;
     * getManagerInstance creates it once and reuses it afterwards.
     */
    private static ActivityManager activityManager;
    public TWApplication() {
        super();
        // Runs at construction, so the static manager exists before any lifecycle callback or
        // static getter call.
        this.getManagerInstance();
    }
    public static ActivityManager getActivityManager() {
        return activityManager;
    }
    /**
     * Finds the entry whose pid is this process and also requires its name to equal the package
     * name, so a secondary process such as one named "package:remote" gets false.
     */
    private boolean isMainProgress()
    {
        android.app.ActivityManager activityManager = (android.app.ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> info = activityManager.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();

        // getRunningAppProcesses can return null: with no list, this is not taken as the main process.
        if (info == null)
            return false;
        for (android.app.ActivityManager.RunningAppProcessInfo processInfo : info)
        {
            if (processInfo.pid == myPid && mainProcessName.equals(processInfo.processName))
                return true;
        }

        return false;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // The SDK is wired up only in the main process; every other process of the app skips it
        // here and in the two callbacks below.
        if(!isMainProgress()) {
            return;
        }
        Log.i("eltator", "application attachBaseContext");
        // Must run before onCreate, because TWSDK loads plugin config and instantiates the
        // application listeners here, and onAppCreate later notifies that same list.
        TWSDK.getInstance().onAppAttachBaseContext(this, base);
    }

    public ActivityManager getManagerInstance() {
        if (TWApplication.activityManager != null) {
            return TWApplication.activityManager;
        }

        return (TWApplication.activityManager = new ActivityManager());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(!isMainProgress()) {
            return;
        }
        Log.i("eltator", "application onConfigurationChanged");
        TWSDK.getInstance().onAppConfigurationChanged(this,newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if(!isMainProgress()) {
            return;
        }

        CrashConfig config =
                new CrashConfig.Builder()
                        .showLog(true)

                        .setExceptionCallback(
                                new HandleExceptionCallback() {
                                    @Override
                                    public void onHandleException(Throwable e) {
                                        Log.i("eltator", "application HandleException");
                                        // Each crash the handler reports is also recorded through
                                        // Boom as a failed "crash" event carrying the exception's
                                        // message.
                                        Boom.endEvent("crash",true, e.getLocalizedMessage());
                                    }
                                })
                        .setSleepSecond(3)
                        .setPlatform(1)
                        .setSdkVersion("1.8.8")
                        .build();

        ZDCrash.getInstance().init(this, config);
        // Stores this Application in TWSDK, which user persistence and channel lookup need, and
        // notifies the listeners gathered during attachBaseContext.
        TWSDK.getInstance().onAppCreate(this);

        LogReportUtils.getDefault().initLogReport(this);

        PrettyFormatStrategy prettyFormatStrategy = PrettyFormatStrategy.newBuilder().tag("TW_LOGGER").build();

        Logger.addLogAdapter(new AndroidLogAdapter(prettyFormatStrategy) {
            @Override
            public boolean isLoggable(int priority, @Nullable String tag) {
                // Accepts every priority and tag, so no log level is filtered out.
                return true;
            }
        });

        // The reporter's parameters come from manifest meta-data: the game and channel ids are
        // read as integers and turned into strings, alongside the agent and site ids.
        Boom
                .init(this, new BoomAdapter(
                        this,
                        new DefaultBoomAdapter(),
                        new SDKParam(
                                String.valueOf(1),
                                String.valueOf(TWHttpUtils.getIntFromMateData(this,"ELTATOR_GAME_ID")),
                                CommonFunctionUtils.getAgentId(this),
                                CommonFunctionUtils.getSiteId(this),
                                String.valueOf(TWHttpUtils.getIntFromMateData(this,"ELTATOR_CHANNELID")),
                                "1.8.8"
                        )
                ));

        // The one-login app id is read from meta-data as an object and converted with
        // String.valueOf before the helper is initialized.
        String oneLoginAppId = String.valueOf(TWHttpUtils.getObjectFromMateData(this,"ONE_LOGIN_APPID"));
        TwOneLoginHelper.getInstance().init(this, oneLoginAppId);
        TwOneLoginHelper.getInstance().preGetToken();

        Logger.i("tag->%s", "application init");
    }



}

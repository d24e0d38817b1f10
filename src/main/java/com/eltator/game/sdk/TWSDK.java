/*
 * Process-wide singleton that ties together the host application, the current Activity and the
 * registered plugins. At attach time it reads plugin config and meta-data, instantiates
 * application listeners by class name, and forwards later application events to them. onAppCreate
 * then stores the Application that user persistence and channel lookup rely on. Activity lifecycle
 * calls fan out to the registered TWActivityCallback objects. Login results, from the server
 * exchange in onLoginResult or a JSON payload in onEltatorLoginResult, flow through onAuthResult,
 * which stores the user, saves it in preferences and notifies the TWSDKListener objects.
 */
package com.eltator.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.hardy.boom.Boom;
import com.eltator.game.sdk.plugin.EltatorPay;
import com.eltator.game.sdk.plugin.EltatorUser;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.callback.LoginForResultListern;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.EventInfo;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.ContextHolder;
import com.eltator.gamesdk.utils.MDIDHelper;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.google.gson.Gson;
import com.eltator.logreport.LogReportUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class TWSDK {
    public static interface GetToketResultCallBack{
        public void getTokenResult(boolean success);
    }
    /**
     * Prefix passed to TWSDKTools.getLogicChannel when reading the logic channel id.
     */
    private static final String LOGIC_CHANNEL_PREFIX = "twchannel_";
    /**
     * Meta-data key holding a comma-separated list of application listener class names.
     */
    private static final String APP_PROXY_NAME = "ELTATOR_APPLICATION_PROXY_NAME";
    /**
     * Package prepended to listener class names that begin with a dot.
     */
    private static final String DEFAULT_PKG_NAME = "com.a.b.c.a";
    /**
     * Meta-data key naming one game application listener, which is added after the proxy
     * listeners.
     */
    private static final String APP_GAME_NAME = "TW_Game_Application";
    public Application application;
    private LoginForResultListern loginForResultListern;
    /**
     * Changed only by a successful auth result; getUser may also fill user from saved preferences.
     */
    private String sdkUserID = null;
    private TwUser user = null;
    /**
     * Bound to the main looper in the constructor, so posts from any thread run on the UI thread.
     */
    private Handler mainThreadHandler = null;
    private static TWSDK instance = null;
    private GetToketResultCallBack getToketResultCallBack;

    /**
     * The Activity handed to init; server login uses it for error toasts and for the sign dialog
     * check.
     */
    private Activity context;
    private List<TWSDKListener> listeners;
    private List<TWActivityCallback> activityCallbacks;
    private List<TWApplicationListener> applicationListeners;

    /**
     * Filled by onAppAttachBaseContext from plugin config; the getters below return 0 or "" while
     * it is null or lacks the key.
     */
    public TWSDKParams developInfo;
    public TWSDKParams getSDKParams() {
        return developInfo;
    }

    private Bundle metaData;
    public Bundle getMetaData() {
        return metaData;
    }

    private TWSDK() {
        this.mainThreadHandler = new Handler(Looper.getMainLooper());
        this.listeners = new ArrayList<>();
        this.activityCallbacks = new ArrayList<>(1);
        this.applicationListeners = new ArrayList<>(2);
    }

    /**
     * Cached logic channel; 0 means nothing has been found yet, so the lookup repeats on each call
     * until a positive id is read.
     */
    private int channel ;
    public static TWSDK getInstance() {
        // Created lazily on first use; the application, activity and listener state below all live
        // in this single object.
        if (instance == null) {
            instance = new TWSDK();
        }
        return instance;
    }
    /**
     * Turns a class name from meta-data into a listener instance, returning null for a null or
     * empty name or when loading or instantiating the class fails (the stack trace is printed).
     */
    private TWApplicationListener newApplicationInstance(Application application, String classname) {
        TWApplicationListener app = null;
        if (classname == null || TWSDKTools.isNullOrEmpty(classname)) {
            return null;
        }
        if (classname.startsWith(".")) {
            // A relative name is made absolute, e.g. ".Foo" becomes "com.a.b.c.a.Foo".
            classname = DEFAULT_PKG_NAME + classname;
        }
        try {
            Class<?> appClass = Class.forName(classname);
            // newInstance needs an accessible no-argument constructor; otherwise one of the caught
            // exceptions occurs and null is returned.
            app = (TWApplicationListener) appClass.newInstance();

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return app;
    }


    /**
     * Receives null or a failed user from onEltatorLoginResult too; in that case the previous user
     * is kept and re-saved, yet the listeners are still told with the argument passed in.
     */
    private void onAuthResult(TwUser user) {


        TwLoadingDialog.cancelDialogForLoading();
        // Only a non-null user marked successful replaces the stored id and user and reaches the
        // login-for-result listener.
        if (user != null && user.isSuc()) {
            if (loginForResultListern != null){
                loginForResultListern.onSucceed(user);
            }

            this.sdkUserID = user.getSdkUserID();
            this.user = user;
        }
        // Whatever user is current after that step is written to preferences under "usr_session",
        // which getUser reads back.
        if (this.user != null) {
            SPUtils.put(application, "usr_session", this.user.toJson());
        }

        EventInfo.eventInfo(application);
        for (TWSDKListener listern :
                listeners) {
            listern.onAuthResult(user);
        }

    }
    public int getAppID() {
        return this.developInfo != null && this.developInfo.contains("TW_APPID") ? this.developInfo.getInt("TW_APPID") : 0;
    }

    public String getAppKey() {
        return this.developInfo != null && this.developInfo.contains("TW_APPKEY") ? this.developInfo.getString("TW_APPKEY") : "";
    }

    public Application getApplication() {
        // Falls back to ContextHolder when onAppCreate has not yet stored the application.
        if (application == null) {
            application = ContextHolder.getContext();
        }
        return application;
    }

    public Activity getContext() {
        return this.context;
    }

    public int getCurrChannel() {
        return this.developInfo != null && this.developInfo.contains("TW_Channel") ? this.developInfo.getInt("TW_Channel") : 0;
    }

    public int getLogicChannel(){
        // With a cid of "12", channel becomes 12 and later calls return it without reading again;
        // an empty cid leaves 0, so the next call reads again.
        if(channel > 0){
            return channel;
        }
        String cid = TWSDKTools.getLogicChannel(application, LOGIC_CHANNEL_PREFIX);
        if(!TextUtils.isEmpty(cid)){
            channel = Integer.valueOf(cid);
        }else{
            channel = 0;
        }

        return channel;
    }

    public LoginForResultListern getLoginForResultListern() {
        return loginForResultListern;
    }

    public Handler getMainThreadHandler() {
        return this.mainThreadHandler;
    }

    public String getSDKUserID() {
        return this.sdkUserID;
    }

    public String getSDKVersionCode() {
        return this.developInfo != null && this.developInfo.contains("TW_SDK_VERSION_CODE") ? this.developInfo.getString("TW_SDK_VERSION_CODE") : "";
    }

    public TwUser getUser() {
        // Restores the last saved session from preferences when none is held in memory, reporting
        // each restore attempt as a failed Boom event.
        if (user == null && SPUtils.contains(application, "usr_session")) {
            String user_session = String.valueOf(SPUtils.get(application, "usr_session", ""));
            Boom.put("usr_info", "local_session", user_session)
                    .message("TwUser is null,load local data")
                    .status(false)
                    .endEvent();

            // An empty stored value leaves user null instead of parsing it.
            if (!TextUtils.isEmpty(user_session)) {
                user = new Gson().fromJson(user_session, TwUser.class);
            }
        }

        return user;
    }

    public void init(final Activity context) {
        this.context = context;
    }

    public boolean isRegAlterDialogExist(Activity activity) {
        // Returns true when no fragment tagged "SignDialog" exists or it is not visible, that is,
        // when the dialog is not showing.
        Fragment sg= activity.getFragmentManager().findFragmentByTag("SignDialog");
        if(sg==null){
            return true;
        }else{
            return !sg.isVisible();
        }
    }

    /**
     * dispatch onActivityResult to activity callbacks
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.activityCallbacks != null) {
            Iterator<TWActivityCallback> iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                TWActivityCallback callback = iterator.next();
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onAppAttachBaseContext(Application app, Context base) {
        // Cleared first so a repeated attach does not register the same listeners twice.
        applicationListeners.clear();
        // load plugin config file
        try{
            TWPluginFactory.getInstance().loadPluginInfo(base);
        }catch(FileNotFoundException e){
            Log.w("eltator", "fail to load eltator_plugin_config.xml");
        }
        developInfo = TWPluginFactory.getInstance().getSDKParams(base);
        metaData = TWPluginFactory.getInstance().getMetaData(base);
        if (metaData.containsKey(APP_PROXY_NAME)) {
            // Empty entries are skipped, so "a.B,,.C" yields the two classes "a.B" and
            // "com.a.b.c.a.C".
            String[] proxynames =  metaData.getString(APP_PROXY_NAME).split(",");
            for(String proxyname : proxynames){
                if(TextUtils.isEmpty(proxyname)) continue;
                Log.d("eltator", "add a new application listener:" + proxyname);
                TWApplicationListener applistener = newApplicationInstance(app, proxyname);
                if (applistener != null) {
                    applicationListeners.add(applistener);
                }
            }
        }

        if (metaData.containsKey(APP_GAME_NAME)) {
            String proxyname = metaData.getString(APP_GAME_NAME);
            TWApplicationListener applistener = newApplicationInstance(app, proxyname);
            if (applistener != null) {
                Log.e("eltator", "add a game application listener:" + proxyname);
                applicationListeners.add(applistener);
            }
        }

        // Each listener, proxies first and then the game listener, receives the attach callback
        // before the application's onCreate runs.
        for (TWApplicationListener applicationListener : applicationListeners) {
            applicationListener.onTwProxyAttachBaseContext(base);
        }
    }

    public void onAppConfigurationChanged(Application app, Configuration newConfig) {
        for (TWApplicationListener applicationListener : applicationListeners) {
            applicationListener.onTwProxyConfigurationChanged(newConfig);
        }
    }

    public void onAppCreate(Application app) {
        // Must run before getUser, getLogicChannel or onAuthResult use application for preferences
        // and channel lookup.
        this.application = app;
        ContextHolder.init(application);
        MDIDHelper.Pre.InitEntry(app);

        for (TWApplicationListener applicationListener : applicationListeners) {
            applicationListener.onTwProxyCreate();
        }

    }

    public void onBackPressed() {
        // Same fan-out as onActivityResult: each registered callback is invoked in registration
        // order. activityCallbacks is assigned only in the constructor, so this check never fails
        // in practice.
        if (this.activityCallbacks != null) {
            Iterator<TWActivityCallback> iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                TWActivityCallback callback = iterator.next();
                callback.onBackPressed();
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (this.activityCallbacks != null) {
            Iterator<TWActivityCallback> iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                TWActivityCallback callback = iterator.next();
                callback.onConfigurationChanged(newConfig);
            }
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        if (this.activityCallbacks != null) {
            Iterator<TWActivityCallback> iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                TWActivityCallback callback = iterator.next();
                callback.onCreate(savedInstanceState);
            }
        }
    }

    public void onDestroy() {
        if (this.activityCallbacks != null) {
            Iterator<TWActivityCallback> iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                TWActivityCallback callback = iterator.next();
                callback.onDestroy();
            }
        }
    }

    public void onLoginResult(String extension, final boolean isCallbackToCp) {
        // The loading dialog needs TwBaseInfo.gContext to be an Activity because of the cast; the
        // callbacks below close it.
        TwLoadingDialog.showDialogForLoading((Activity) TwBaseInfo.gContext, TwBaseInfo.gContext.getString(
                TwUtils.addRInfo("string", "eltator_serverentering")), true);
        // Posts the "extLogin" action with the channel id and the caller's extension string, and
        // parses the reply into a TwUser.
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("extLogin")
                .addParams("mtype", TwBaseInfo.gChannelId)
                .addParams("extension", extension)
                .build()
                .execute(new CallBackAdapter<TwUser>(TwUser.class) {
                    // On failure the error is reported, shown as a toast on the init Activity and
                    // passed to the login-for-result listener, but TWSDKListener objects are not
                    // told.
                    @Override
                    protected void onError(int code, String e) {
                        super.onError(code, e);
                        Boom.put("login", "boom_message", code + "," + e)
                                .status(false)
                                .endEvent();
                        TwLoadingDialog.cancelDialogForLoading();
                        ToastUtils.toastShow(TWSDK.this.getContext(), e);

                        if (loginForResultListern != null) {
                            loginForResultListern.onError(code, e);
                        }
                    }

                    @Override
                    protected void onNext(TwUser user) {
                        // The parsed user is marked successful here so that onAuthResult accepts
                        // it.
                        user.setSuc(true);
                        Boom.put("login", "auth", user.toString())
                                .status(true)
                                .endEvent();
                        // Extra login reporting runs only for these two channel ids.
                        if (TwBaseInfo.gChannelId.equals("56")
                                || TwBaseInfo.gChannelId.equals("122")) {
                            // The login report is sent only while the sign dialog is not showing.
                            if (isRegAlterDialogExist(context))
                                LogReportUtils.getDefault().onLoginReport(user.getUsername(), user.getUserID());

                            try {
                                JSONObject ext_json = new JSONObject();
                                ext_json.put("ext_type", "retained_ext");
                                ext_json.put("uname", user.getUsername());
                                LogReportUtils.getDefault().onExtension(ext_json);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.toastShow(TWSDK.getInstance().getContext(), e.getMessage());
                            }
                        }

                        Log.i("eltator", "qudao 登录成功， TwUser is " + user.toString());
                        TwLoadingDialog.cancelDialogForLoading();
                        // When false, the user is neither stored nor saved, and no listener is
                        // told.
                        if (isCallbackToCp) {
                            Log.i("eltator", "允许回调到研发，qudao 登录成功， TwUser is " + user.toString());
                            onAuthResult(user);
                        }
                    }
                });


    }
    public void onNewIntent(Intent intent) {
        if (this.activityCallbacks != null) {
            Iterator<TWActivityCallback> iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                TWActivityCallback callback = iterator.next();
                callback.onNewIntent(intent);
            }
        }
    }

    public void onPause() {
        if (this.activityCallbacks != null) {
            Iterator<TWActivityCallback> iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                TWActivityCallback callback = iterator.next();
                callback.onPause();
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (this.activityCallbacks != null) {
            Iterator<TWActivityCallback> iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                TWActivityCallback callback = iterator.next();
                callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void onRestart() {
        if (this.activityCallbacks != null) {
            Iterator<TWActivityCallback> iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                TWActivityCallback callback = iterator.next();
                callback.onRestart();
            }
        }
    }

    public void onResult(int code, String msg) {
        // Passes a result code and message to every SDK listener in registration order; listeners
        // is never null after construction.
        Iterator<TWSDKListener> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onResult(code, msg);
        }
    }

    public void onResume() {
            if (this.activityCallbacks != null) {
                Iterator<TWActivityCallback> iterator = this.activityCallbacks.iterator();
                while (iterator.hasNext()) {
                    TWActivityCallback callback = iterator.next();
                    callback.onResume();
                }
            }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (this.activityCallbacks != null) {
            Iterator<TWActivityCallback> iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                TWActivityCallback callback = iterator.next();
                callback.onSaveInstanceState(outState);
            }
        }
    }

    public void onStart() {
        if (this.activityCallbacks != null) {
            Iterator<TWActivityCallback> iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                TWActivityCallback callback = iterator.next();
                callback.onStart();
            }
        }
    }

    public void onStop() {
        if (this.activityCallbacks != null) {
            Iterator<TWActivityCallback> iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                TWActivityCallback callback = iterator.next();
                callback.onStop();
            }
        }
    }

    public void onEltatorLoginResult(String userDataJson) {
        TwLoadingDialog.showDialogForLoading((Activity) TwBaseInfo.gContext, TwBaseInfo.gContext.getString(
                TwUtils.addRInfo("string", "eltator_serverentering")), true);
        TwUser user = null;
        try {
            // If fromJson returns null, for example for an empty string, setSuc throws; the catch
            // absorbs it and finally passes null to onAuthResult.
            user = new Gson().fromJson(userDataJson, TwUser.class);
            user.setSuc(true);
            Log.i("eltator", "guangwang 登录成功， TwUser is " + user.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.onAuthResult(user);
        }

    }

    public void onWindowFocusChanged(boolean hasFocus) {
        if (this.activityCallbacks != null) {
            Iterator<TWActivityCallback> iterator = this.activityCallbacks.iterator();
            while (iterator.hasNext()) {
                TWActivityCallback callback = iterator.next();
                callback.onWindowFocusChanged(hasFocus);
            }
        }
    }

    /**
     * mainThreadHandler is set in the constructor, so the runnable is posted to the main looper;
     * the Activity branch is reached only if the handler is null.
     */
    public void runOnMainThread(Runnable runnable) {
        if (this.mainThreadHandler != null) {
            this.mainThreadHandler.post(runnable);
        } else if (this.context != null) {
            this.context.runOnUiThread(runnable);
        }
    }

    public void setActivityCallback(TWActivityCallback callback) {
        // Null and already-registered callbacks, compared with equals, are ignored.
        if (!this.activityCallbacks.contains(callback) && callback != null) {
            this.activityCallbacks.add(callback);
        }
    }


    public void setGetToketResultCallBack(GetToketResultCallBack getToketResultCallBack) {
        this.getToketResultCallBack = getToketResultCallBack;
    }

    public void setLoginForResultListern(LoginForResultListern listern){
        this.loginForResultListern = listern;
    }

    public void setSDKListener(TWSDKListener listener) {
        // Null and already-registered listeners, compared with equals, are ignored.
        if (!this.listeners.contains(listener) && listener != null) {
            this.listeners.add(listener);
        }
    }

    /**
     * Clears only the in-memory user; getUser reloads it from preferences if a saved session
     * exists.
     */
    public void setUserNull(){
        user = null;
    }

    /**
     * Any init exception is caught and printed, so a failing EltatorUser init also skips EltatorPay
     * init.
     */
    public void thirdSDKinit() {
        // EltatorUser is always initialized before EltatorPay.
        try {
            EltatorUser.getInstance().init();
            EltatorPay.getInstance().init();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}

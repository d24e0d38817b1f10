/*
 * Connects a host game to the SDK: it runs an asynchronous start-up chain, routes login, pay,
 * logout and exit either to the in-house flow or to a third-party plugin, and turns numeric result
 * codes into calls on the game's TwSDKCallBack. Start-up runs initSDK, then the backup-domain
 * check, the init_before request, an online or local permission step, initMDID, login_init and
 * finally initConfig, which reports init success. Each step starts the next from its callbacks.
 * Which flow is used comes from isEltator, which reads the global channel id and the login
 * platform flag set by the server. Activity lifecycle calls are forwarded to TWSDK and
 * LogReportUtils.
 */
package com.eltator.game.sdk.connect;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.hardy.boom.Boom;
import com.hardy.pluginlib.Plugin;
import com.hardy.safeverify.SafeManager;
import com.eltator.game.sdk.TWConfig;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWSDKListener;
import com.eltator.game.sdk.TwSDKCallBack;
import com.eltator.game.sdk.order.TWOrder;
import com.eltator.game.sdk.order.TWOrderUtils;
import com.eltator.game.sdk.plugin.EltatorPay;
import com.eltator.game.sdk.plugin.EltatorUser;
import com.eltator.game.sdk.sql.MyDatabaseHelper;
import com.eltator.game.sdk.sql.dao.Order;
import com.eltator.game.sdk.sql.utils.OrderDbUtils;
import com.eltator.game.sdk.utils.IsFastClickUtils;
import com.eltator.game.sdk.utils.RSAUtils;
import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.R;
import com.eltator.gamesdk.TwControlCenter;
import com.eltator.gamesdk.TwLoginControl;
import com.eltator.gamesdk.activity.TwDialogWebActivity;
import com.eltator.gamesdk.bindphone.BindPhoneSwitchManager;
import com.eltator.gamesdk.callback.BackupDomainCallBack;
import com.eltator.gamesdk.dialog.TwAgreementDialog;
import com.eltator.gamesdk.dialog.TwAuthenticationNoticeDialog;
import com.eltator.gamesdk.dialog.TwNoticeBeforeLoginDialog;
import com.eltator.gamesdk.floatView.TwFloatViewManager;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.PostFormBuilder;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BackupDomainBean;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.model.ChackAccountUpgradeBean;
import com.eltator.gamesdk.net.model.EventInfo;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.InitBeforeBean;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.model.ShowPopImgData;
import com.eltator.gamesdk.net.model.WxPlatform;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.service.SystemService;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.net.utilss.MD5;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.utils.Constants;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.MDIDHelper;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.SafeLibUtil;
import com.eltator.gamesdk.utils.TwCrashHandlerInfoUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.eltator.gamesdk.worker.TwWorker;
import com.eltator.logreport.LogReportUtils;
import com.eltator.mobile.eventbus.LogoutEvent;
import com.eltator.mobile.eventbus.PayResultEvent;
import de.greenrobot.event.EventBus;
import com.eltator.permissioncheck.CheckNeedPermissionStateUtils;
import com.eltator.permissioncheck.PermissionDataManager;
import com.eltator.gamesdk.dialog.TwCommomDialog;
import com.eltator.permissioncheck.twpermissions.Permission;
import com.eltator.permissioncheck.twpermissions.Permissions;
import com.eltator.permissioncheck.twpermissions.PermissionsObserver;
import com.zeda.crash.ZDCrash;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is created lazily by getInstance. The callback field is static and is dereferenced
 * without a null check by the listener, so initSDK must run before TWSDK can deliver any result.
 */
public class TwConnectSDK {
    private static TwSDKCallBack mSDKCallBack;
    private static TwConnectSDK mInstance;
    private final String TAG = getClass().toString();
    /**
     * TWPLATFORM ("1") marks the in-house platform and THIRDPLATFORM ("0") a third-party one. Both
     * are compared with server answers and the channel id.
     */
    private static final String TWPLATFORM = "1";
    private static final String THIRDPLATFORM = "0";
    /**
     * Starts as third-party and is overwritten with the platform returned by getLoginType.
     * isEltator treats "1" here as in-house even on another channel.
     */
    private static String mLoginPlatformFlag = THIRDPLATFORM;
    private TwWorker mTwWorker;
    private TWPayParams mPayParams;
    private Plugin plugin;
    /**
     * Upper bound compared with TWPayParams.getPrice() in doPay. A larger price shows a toast and
     * stops the pay after the platform query has returned.
     */
    private final int mMaxPrice = 10000;
    /**
     * Guard against overlapping order requests. sdkPay sets it before requesting an order, and
     * both order callbacks clear it, so a second sdkPay in between only shows a toast.
     */
    private boolean isGetOreder = false;//是否获取订单
    /**
     * Set to true in initMDID once the permission or agreement step has been passed, and readable
     * or overridable through the accessors at the end of the class.
     */
    private boolean isAgreementSuc = false;
    private PermissionDataManager permissionDataManager;
    /**
     * Holds the last successful init_before response. It is assigned before its data is checked,
     * so it may hold a bean whose data is null.
     */
    private InitBeforeBean mInitBeforeBean;
    /**1:开启，0：不开启*/
    private int mUseOneSwitch;
    /**1:拦截每次启动   0：默认*/
    private int mTreatySwitch;

    /**
     * Registered with TWSDK in initSDK. It maps result codes to game callbacks: 1 and 2 mean init,
     * 8 logout, 10, 11 and 33 pay, and 34 exit. Any other code is only logged.
     */
    private TWSDKListener mSDKListener = new TWSDKListener() {
        @Override
        public void onAuthResult(final TwUser result) {
            // On success the announcement request is started, the game is told about the login,
            // and only then does the in-house flow check for an account upgrade, which needs the
            // user's token and the global login return.
            if (result != null && result.isSuc()) {
                startAnnouncementDia();
                mSDKCallBack.onLoginResult(result, true);
                if (isEltator()) {
                    chackAccountUpgrade();
                }
            } else {
                mSDKCallBack.onLoginResult(null, false);
                // A failed or null auth result gives the game a null user and sends an error
                // report to the server.
                SystemService.getInstance().upErrorToServerThread(TAG, "onAuthResult(final TWUToken authResult) get Token fail !");
            }
        }

        @Override
        public void onResult(int code, String result) {
            Log.i("eltator", "code : " + code + ",message : " + result);
            if (isEltatorPayCallBack(code))//如果是贪玩支付，返回
                return;
            // Reached only when isEltatorPayCallBack did not swallow the code. In the in-house
            // flow, pay codes therefore reach the game only while Constants.ISPAYCALLBACK is still
            // false.
            switch (code) {
                case 1:
                case 2:
                    mSDKCallBack.onInitResult(code);
                    break;
                // Local state is cleared in this order before the game hears about the logout:
                // auto-login flag, floating view, user fields, cache. The game's handler therefore
                // already sees a logged-out SDK.
                case 8:
                    if (TwBaseInfo.gContext != null)
                        SPUtils.put(TwBaseInfo.gContext, "isautologin", false);
                    TwFloatViewManager.getInstance().onDestroyFloatView();
                    setUserInfoNull();
                    TwUtils.cleanCache(TwBaseInfo.gContext);
                    mSDKCallBack.onLogoutResult(code);
                    LogReportUtils.getDefault().onLogoutResult();
                    break;
                case 10:
                case 11:
                case 33:
                    // The flag is set before the game is called. After this, isEltatorPayCallBack
                    // drops further in-house pay codes until the flag is set back to false.
                    Constants.ISPAYCALLBACK = true;
                    mSDKCallBack.onPayResult(code);
                    break;
                case 34:
                    // An exception thrown by the game's exit handler is caught and logged, so it
                    // does not propagate out of onResult.
                    try {
                        mSDKCallBack.onExitResult(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("eltator", "退出异常");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts do=accountUp with type 1, the current user's token and the global uid, then stores the
     * returned state in TwBaseInfo.isHaveAccountUpgrade. Errors are ignored, so the previous
     * global value stays.
     */
    protected void chackAccountUpgrade() {
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("accountUp")
                .addParams("type", "1")

                .addParams("phpsessid", TWSDK.getInstance().getUser().getToken())
                .addParams("uid", TwBaseInfo.gTwLoginReturn.getUid())
                .build()
                .execute(new Callback<ChackAccountUpgradeBean>(ChackAccountUpgradeBean.class) {

                    @Override
                    protected void onError(int code, String message) {

                    }

                    @Override
                    protected void onNext(ChackAccountUpgradeBean bean) {
                        TwBaseInfo.isHaveAccountUpgrade = bean.getState();
                    }
                });
    }

    /**
     * Lazy creation without locking, so the first call should come from one thread, normally the
     * UI thread.
     */
    public static TwConnectSDK getInstance() {
        if (mInstance == null)
            mInstance = new TwConnectSDK();
        return mInstance;
    }

    /**
     * Turns a payment activity's result Intent into a pay code. It acts only while the pay dialog
     * is showing, on channel "1", and with a non-null Intent. It reads the "resultCode" extra and
     * falls back to "pay_result" when that is empty.
     */
    private void payActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("eltator", "requestCode : " + requestCode + " resultCode = " + resultCode);
        if (!Constants.TWPAYDIALOGSHOWING)
            return;
        if (!TwBaseInfo.gChannelId.equals(TWPLATFORM))
            return;
        if (data == null) {
            Log.i("eltator", "data == null");
            return;
        }
        String msg = "";
        String str = data.getExtras().getString("resultCode");
        if (TextUtils.isEmpty(str)) {
            str = data.getExtras().getString("pay_result");
        }
        // Mapping: "success" gives 10; "cancel", an empty value or "NOTPAY" gives 33; "fail" gives
        // 11. For example "NOTPAY" is sent as 33 with the message "支付取消". Any other text sends no
        // code.
        if (!TextUtils.isEmpty(str) && str.equalsIgnoreCase("success")) {
            msg = "支付成功";
            TWSDK.getInstance().onResult(10, "pay success");
        } else if ((!TextUtils.isEmpty(str) && str.equalsIgnoreCase("cancel")) || TextUtils.isEmpty(str) || str.equals("NOTPAY")) {
            TWSDK.getInstance().onResult(33, "pay cancel");
            msg = "支付取消";
        } else if (!TextUtils.isEmpty(str) && str.equalsIgnoreCase("fail")) {
            TWSDK.getInstance().onResult(11, "pay fail");
            msg = "支付失败";
        }
        // Posted whenever a non-null Intent gets this far, including for an unrecognised value, in
        // which case the message is the empty string.
        EventBus.getDefault().post(new PayResultEvent(Constants.PAYRESULTEND, msg));
    }

    /**
     * Created on first use, and sdkPay starts it if it is not yet running. initDb uses the same
     * instance to re-check a stored order.
     */
    public TwWorker getTwWorker() {
        if (mTwWorker == null)
            mTwWorker = new TwWorker("TwWorker");
        return mTwWorker;
    }

    public TWPayParams getPayParams() {
        return mPayParams;
    }


    /**
     * Fills an empty channel id from the ELTATOR_CHANNELID manifest meta-data, mapping 0 to 67.
     * For example, absent meta-data gives 0, then "67", and the result is true. Otherwise it is
     * true for channel "1", channel "67", or when the server login type was "1".
     */
    public static boolean isEltator() {
        if (TextUtils.isEmpty(TwBaseInfo.gChannelId)) {
            int c = TWHttpUtils.getIntFromMateData(TWSDK.getInstance().getApplication(), "ELTATOR_CHANNELID");
            TwBaseInfo.gChannelId = Integer.toString(c == 0 ? 67 : c);
        }
        return TwBaseInfo.gChannelId.equals(TWPLATFORM) || TwBaseInfo.gChannelId.equals("67") || mLoginPlatformFlag.equals(TWPLATFORM);
    }

    /**
     * Asks the platform-state endpoint (do=pay) which platform should take the payment. Only on
     * success does it check the price and route to the in-house pay plus the bind-phone dialog, or
     * to the third-party EltatorPay plugin.
     */
    private void doPay(final Activity activity, final TWPayParams params) {
        // Unix time in seconds as a string. The same value goes into the MD5 sign (appId + time +
        // channelId) and into overWriteTime, so both describe one moment.
        String time = System.currentTimeMillis() / 1000 + "";
        TwHttpUtils.getInstance()
                .post().url(BaseService.BASE_PLATFORMSTATE)
                .isShowprogressDia(true, activity)
                .addDo("pay")
                .overWriteSign(MD5.getMD5String(TwBaseInfo.gAppId + time + TwBaseInfo.gChannelId))
                .addParams("json", "1")
                .overWriteTime(time)
                .addParams("uname", TWSDK.getInstance().getUser().getUsername())
                .addParams("platform", TwBaseInfo.gChannelId)
                .build()
                .execute(new CallBackAdapter<WxPlatform>(WxPlatform.class) {

                    @Override
                    protected void onError(int code, String message) {
                        ToastUtils.toastShow(activity, message);
                    }

                    @Override
                    protected void onNext(WxPlatform result) {
                        Log.i("eltator", "result: " + result.getPlatform());

                        // The price check runs after the network answer, so an oversized order
                        // still causes the platform request before being refused here.
                        if (params.getPrice() > mMaxPrice) {
                            ToastUtils.toastShow(activity, "充值金额过大，请重新选择");
                            return;
                        }

                        // Either check is enough for the in-house flow: a local in-house channel,
                        // or a server answer of "1" for this payment.
                        if (isEltator() || result.getPlatform().equals(TWPLATFORM)) {
                            eltatorPay(activity, params);
                            BindPhoneSwitchManager.getDefault().showdialog(activity, 2);
                        } else {
                            EltatorPay.getInstance().pay(params);
                        }
                    }
                });
    }

    /**
     * Asks the platform-state endpoint (do=login) which login to use and stores the answer in
     * mLoginPlatformFlag. On success the announcement is started and login is routed. On error the
     * in-house login is still attempted, but only when isEltator is already true.
     */
    private void getLoginType(final Activity activity) {
        String time = System.currentTimeMillis() / 1000 + "";
        TwHttpUtils.getInstance()
                .post().url(BaseService.BASE_PLATFORMSTATE)
                .isShowprogressDia(true, activity, activity.getResources().getString(R.string.eltator_getlogintype))
                .addDo("login")
                .overWriteSign(MD5.getMD5String(TwBaseInfo.gAppId + time + TwBaseInfo.gChannelId))
                .overWriteTime(time)
                .addParams("json", "1")
                .addParams("platform", TwBaseInfo.gChannelId)
                .build()
                .execute(new CallBackAdapter<WxPlatform>(WxPlatform.class) {

                    @Override
                    protected void onError(int code, String message) {
                        Log.i("eltator", "getLoginType onerror");
                        Boom.put("login", "boom_message", code + "," + message);
                        ToastUtils.toastShow(activity, message);
                        SystemService.getInstance().upInfoToServerThread(TAG, "getlogin type fail");
                        if (isEltator()) {
                            eltatorLogin(activity);
                        }
                    }

                    @Override
                    protected void onNext(WxPlatform result) {
                        startAnnouncementDia();
                        // Must be stored before isEltator is called on the next line, because
                        // isEltator reads this flag.
                        mLoginPlatformFlag = result.getPlatform();
                        Log.i("eltator", "getLoginType success , mLoginPlatformFlag is " + mLoginPlatformFlag);
                        Boom.put("login", "login_type", result.getPlatform());
                        if (isEltator()) {
                            eltatorLogin(activity);
                        } else {
                            EltatorUser.getInstance().login();
                        }
                    }
                });
    }


    /**
     * True only for in-house pay codes (10, 11, 33) while Constants.ISPAYCALLBACK is set. onResult
     * then returns without notifying the game.
     */
    private boolean isEltatorPayCallBack(int code) {
        if ((isEltator() && ((code == 10) || (code == 33) || (code == 11))) && Constants.ISPAYCALLBACK) {
            return true;
        }
        return false;
    }

    /**
     * The in-house pay starts only when the pre-pay authentication check returns false. When it
     * returns true, nothing more happens here.
     */
    private void eltatorPay(Activity activity, TWPayParams params) {
        if (!TwAuthenticationNoticeDialog.checkAuthenticationBeforePay(activity)) {
            TwControlCenter.getInstance().pay(activity, params);
        }
    }


    private void eltatorLogin(Activity activity) {
        TwLoginControl.getInstance().login(activity, false, "");
    }

    /**
     * Always false in the in-house flow, which makes sdkExit report exit success itself. Otherwise
     * the plugin is asked whether it supports "exit".
     */
    private boolean isSupportExit() {
        if (isEltator()) {
            return false;
        } else {
            return EltatorUser.getInstance().isSupport("exit");
        }
    }

    /**
     * Blanks every user field, resets the user id to "0", then calls setUserNull. It does nothing
     * when there is no user, so a second call after the user has been cleared has no effect.
     */
    private void setUserInfoNull() {
        if (TWSDK.getInstance().getUser() != null) {
            TWSDK.getInstance().getUser().setExtension(null);
            TWSDK.getInstance().getUser().setSdkUserID(null);
            TWSDK.getInstance().getUser().setSdkUsername(null);
            TWSDK.getInstance().getUser().setSuc(false);
            TWSDK.getInstance().getUser().setSessionid(null);
            TWSDK.getInstance().getUser().setToken(null);
            TWSDK.getInstance().getUser().setUserID("0");
            TWSDK.getInstance().getUser().setUsername(null);
            TWSDK.getInstance().setUserNull();
        }
    }

    /**
     * Order matters: app and host config are read first, then the game callback is stored and the
     * listener registered before TWSDK.init, so results from init have somewhere to go. The
     * backup-domain check then starts the asynchronous chain.
     */
    public void initSDK(Activity activity, Bundle savedInstanceState, TwSDKCallBack sdkCallBack) {
        TWConfig.setAppInfo(activity);
        TWConfig.setHostAddress(activity);
        mSDKCallBack = sdkCallBack;
        TWSDK.getInstance().setSDKListener(mSDKListener);
        TWSDK.getInstance().init(activity);
        initBackupDomain(activity, savedInstanceState);//URL检测
    }

    /**
     * The chain goes on to initPermissionData whether the domain check succeeds or fails. Only the
     * domain state kept by BaseService differs.
     */
    private void initBackupDomain(final Activity activity, final Bundle savedInstanceState) {
        BaseService.initBackupDomain(activity, new BackupDomainCallBack() {
            @Override
            public void initBackupDomainError(int ret, String message) {
                initPermissionData(activity, savedInstanceState);
            }

            @Override
            public void initBackupDomainSucc(BackupDomainBean bd) {
                initPermissionData(activity, savedInstanceState);
            }
        });

    }

    //请求权限和发送协议
    public void initPermissionData(final Activity activity, final Bundle savedInstanceState) {
        // Requests do=init_before. A network error, missing data or a missing userOnceDetail falls
        // back to the local permission request. Otherwise the "use once" switch and guidance flags
        // are saved and the server-driven permission config takes over.
        TwHttpUtils.getInstance()
                .postBASE_URL()
                .addDo("init_before")
                .build().execute(new Callback<InitBeforeBean>(InitBeforeBean.class) {

            @Override
            protected void onError(int code, String message) {
                Log.e("eltator","init_before---"+message);
                initLocalPermission(activity, savedInstanceState);
            }

            @Override
            protected void onNext(InitBeforeBean bean) {
                mInitBeforeBean = bean;
                if (bean.getData()==null||bean.getData().getUserOnceDetail()==null){
                    initLocalPermission(activity, savedInstanceState);
                    return;
                }
                InitBeforeBean.DataDTO.UserOnceDetailDTO userOnceDetail = bean.getData().getUserOnceDetail();
                mUseOneSwitch = userOnceDetail.getWinSwitch();
                // Switch 1 turns on user guidance and stores the two agreement URLs joined by a
                // comma. Any other value turns guidance off. sdkLogin later reads mUseOneSwitch to
                // require the "agreement" preference.
                if (mUseOneSwitch==1){
                    SPUtils.put(activity, "user_guidance", true);
                    SPUtils.put(activity, "examination_url", userOnceDetail.getGameSecret().getUrl()+","+userOnceDetail.getGameService().getUrl());
                }else {
                    SPUtils.put(activity, "user_guidance", false);
                }
                initOnLinePermissionConfig(activity, bean, savedInstanceState);
            }
        });

    }

    /**
     * Builds the permission manager from the server data and keeps it in a field so
     * onActivityResult can forward settings results to it. Code 200 continues to initMDID, 201
     * falls back to the local request, other success codes do nothing, and a reject shows the
     * missing-permission dialog.
     */
    private void initOnLinePermissionConfig(Activity activity, InitBeforeBean bean, Bundle savedInstanceState) {
        com.eltator.gamesdk.log.Log.e("eltator","initOnLinePermissionConfig->"+activity.getClass().getName());
        permissionDataManager = new PermissionDataManager(activity, bean.getData());
        permissionDataManager.setPermissionListern(new PermissionDataManager.PermissionListern() {
            @Override
            public void onPermissionSucc(int code, String msg) {
                switch (code) {
                    case 200:
                        initMDID(activity, savedInstanceState);
                        break;
                    case 201:
                        initLocalPermission(activity, savedInstanceState);
                        break;
                }
            }

            @Override
            public void onPermissionReject(int code, String msg) {
                showPermissionRequestDialog(activity, savedInstanceState);
            }
        });
        permissionDataManager.initShowAgreementDialog();
    }

    /**
     * 本地权限申请
     */
    private void initLocalPermission(final Activity activity, final Bundle savedInstanceState) {
        SPUtils.put(activity, "user_guidance", false);
        Log.e("eltator", "发起全部权限请求");
        //6.0以上版本需要动态权限申请
        if (Build.VERSION.SDK_INT >= 23) {
            new Permissions(activity).ensureEach(new PermissionsObserver() {
                @Override
                public void onComplete(String permissionName) {
                }

                @Override
                public void onNext(Permission permission) {
                }

                @Override
                public void onDenied() {
                    initMDID(activity, savedInstanceState);//未同意权限也继续初始化
                }

                @Override
                public void onGranted() {
                    Log.e("eltator", "获取所有权限");
                    initMDID(activity, savedInstanceState);
                }
            }, Constants.PERMISSIONS);
        } else {
            initMDID(activity, savedInstanceState);
        }
    }

    /**
     * Marks the agreement as passed, starts the device-environment collection, then on API 29 and
     * above waits for the MDID callback before loading login data. Below 29, or if creating or
     * starting the helper throws, login data is loaded at once.
     */
    private void initMDID(final Activity activity, final Bundle savedInstanceState) {
        isAgreementSuc = true;
        initManager(activity);
        if (Build.VERSION.SDK_INT >= 29) {
            try {
                new MDIDHelper(activity, new MDIDHelper.MDIDCallBack() {
                    @Override
                    public void MDIDValid(String oaid, String vaid, String aaid) {
                        // The OAID is stored globally, logged to Boom and passed to the crash
                        // reporter before the chain goes on. Start-up continues only when
                        // MDIDValid is called.
                        TwBaseInfo.gOAId = oaid;
                        Boom.put("mdid", "MDID", oaid + "," + vaid + "," + aaid)
                                .status(true)
                                .endEvent();
                        ZDCrash.getInstance().setOaid(oaid);
                        // Sends the next step back to the activity's UI thread, so the login_init
                        // request and later initConfig run there.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initLoginData(activity, savedInstanceState);
                            }
                        });
                    }
                }).start();
            } catch (Exception e) {
                initLoginData(activity, savedInstanceState);
            }
        } else {
            initLoginData(activity, savedInstanceState);
        }
    }

    /**
     * Requests do=login_init. On success the response is cached as JSON under INITLOGINDATA for
     * isNeedVerification. Both success and error continue to initConfig.
     */
    private void initLoginData(final Activity activity, final Bundle savedInstanceState) {
        TwHttpUtils.getInstance()
                .postBASE_URL()
                .addDo("login_init")
                .build().execute(new Callback<InitBean>(InitBean.class) {

            @Override
            protected void onError(int code, String message) {
                Boom.endEvent("privacy_dialog", false, code + "," + message);
                initConfig(activity, savedInstanceState);
            }

            @Override
            protected void onNext(InitBean bean) {
                Boom.endEvent("privacy_dialog", true, bean.toString());
                SPUtils.put(activity, "INITLOGINDATA", JsonUtils.toJson(bean));
                initConfig(activity, savedInstanceState);
            }
        });
    }


    /**
     * Reads the cached login_init JSON. It returns true only when it parses and passportCheck
     * equals 1. An empty cache or an unparsable value gives false.
     */
    public boolean isNeedVerification() {
        String jsonData = (String) SPUtils.get(TWSDK.getInstance().getApplication(), "INITLOGINDATA", "");
        if (!TextUtils.isEmpty(jsonData)) {
            InitBean bean = JsonUtils.fromJson(jsonData, InitBean.class);
            if (bean != null && bean.getPassportCheck() == 1)
                return true;
        }
        return false;
    }

    /**
     * Last start-up step: check a stored order, send the one-time install report and the simulator
     * report, load the plugin, then announce init. The third-party flow calls thirdSDKinit. The
     * in-house flow emits code 1, which the listener passes on as onInitResult(1).
     */
    private void initConfig(Activity activity, Bundle savedInstanceState) {
        initDb(activity);
        activityGame(activity);
        // This returns early unless TwBaseInfo.des is already set. initManager's callback sets it
        // asynchronously, so the report is sent here only if that callback has finished.
        seekSimulator(activity);
        // The plugin is created once and reused. It is loaded on each initConfig call, and
        // onDestroy releases it.
        if (plugin == null)
            plugin = new Plugin(activity);
        plugin.load();

        if (!isEltator()) {
            TWSDK.getInstance().thirdSDKinit();
        } else {
            TWSDK.getInstance().onResult(1, "init success");
        }
        errorReport(activity);
        EventInfo.eventInfo(activity);
    }

    /**
     * Collects environment data through SafeManager, RSA-encrypts its JSON with the default key
     * and stores it URL-encoded in TwBaseInfo.des. seekSimulator sends this value. If encoding
     * fails, des keeps its old value.
     */
    private void initManager(Activity activity) {
        SafeManager.env(activity, new SafeManager.CallBack() {
            @Override
            public void onComplete(JSONObject des_data) {
                String d = RSAUtils.encryptWithDefault(des_data.toString());
                try {
                    TwBaseInfo.des = URLEncoder.encode(d, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Agreement dialog built from the login_init treaty details: agreeing continues to initConfig
     * and rejecting finishes the activity. Without treaty details no dialog is shown and neither
     * path runs.
     */
    private void showAgreementDialog(final Activity activity, InitBean bean, final Bundle savedInstanceState) {

        TwAgreementDialog agreeDialog = new TwAgreementDialog();
        agreeDialog.setAgreeDialogListener(new TwAgreementDialog.IAgreeDialogListener() {

            @Override
            public void onAgree() {
                initConfig(activity, savedInstanceState);
            }

            @Override
            public void onReject() {
                activity.finish();
            }
        });
        InitBean.TreatySwitchDetail detailData = bean.getTreatySwitchDetail();
        if (detailData != null) {
            agreeDialog.setAgreement(detailData.getGametitle(), detailData.getGametext(), detailData.getGametextment(), detailData.getGameage());
            agreeDialog.show(activity.getFragmentManager(), "TwAgreementDialog");
        }
    }


    /**
     * Sends the install report once per app id. The flag key is "tanwanflag" plus the app id, for
     * example "tanwanflag1001" for app id 1001. Nothing is sent once the flag is "yes" or while
     * there is no network.
     */
    private void activityGame(final Activity context) {
        // Concatenating with "" turns whatever was stored into a String. The default "no" means
        // not yet reported.
        String activatedFlag = "" + SPUtils.get(context, "tanwanflag" + TwBaseInfo.gAppId, "no");

        Boom.put("active_game", "flag", activatedFlag);
        if (!"yes".equals(activatedFlag) && Util.isNetworkConnected(context)) {
            String des_data = null;
            JSONObject env = SafeLibUtil.env(context);
            if (env != null) {
                // The "virtual" entry is removed before encryption, so it is never part of
                // des_data. When env is null, des_data stays null and the parameter is omitted.
                env.remove("virtual");
                des_data = RSAUtils.encryptWithDefault(env.toString());
            }
            PostFormBuilder post = TwHttpUtils.getInstance().post().url(BaseService.ANDROID_LOG)
                    .addDo("install").addParams("action", "install");
            if (!TextUtils.isEmpty(des_data)) {
                try {
                    post.addParams("des_data", URLEncoder.encode(des_data, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Boom.endEvent("active_game", false, e.getLocalizedMessage());
                }
            }
            post.build().execute(new Callback<BaseData>(BaseData.class) {
                @Override
                protected void onError(int ret, String msg) {
                }

                @Override
                public void onErrorData(int ret, String msg, String url, String parameters, String des_data) {
                    super.onErrorData(ret, msg, url, parameters, des_data);

                    JSONObject object = new JSONObject();
                    try {
                        object.put("ret", ret);
                        object.put("msg", msg);
                        object.put("json", des_data);
                        object.put("url", url);
                        object.put("parameters", parameters);
                        SystemService.getInstance().asyncErrorUpInfoData(TwConnectSDK.class.getSimpleName(), object.toString(), "101");
                        Boom.put("active_game", "boom_message", object)
                                .status(false)
                                .endEvent();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Boom.endEvent("active_game", false, e.getLocalizedMessage());
                    }
                }

                @Override
                protected void onNext(BaseData result) {
                    // The flag is written only here, so a failed install report is tried again on
                    // the next start-up.
                    SPUtils.put(context, "tanwanflag" + TwBaseInfo.gAppId, "yes");
                    Boom.endEvent("active_game", true);
                }
            });
        } else {
            Boom.endEvent("active_game", true, "activated");
        }
    }

    /**
     * Opening a writable database creates or upgrades it through the helper. If an order is
     * stored, the first one is handed to the worker for a result check, keyed by the hash code of
     * its order id.
     */
    private void initDb(Activity context) {
        new MyDatabaseHelper(context).getWritableDatabase();
        Order order = OrderDbUtils.getDefault().queryFirstOrderInfo(context);
        if (order != null) {
            TwConnectSDK.getInstance().getTwWorker().checkOrderResult(
                    order.getOrderId().hashCode(), order.getPayParams(), 5000);
        }

    }

    /**
     * 上报错误数据
     */
    private void errorReport(final Activity context) {
        Object objPlatform = TWHttpUtils.getObjectFromMateData(context, "ELTATOR_CHANNELID");
        if (objPlatform == null)
            return;
        final String msg = TwCrashHandlerInfoUtils.getCrashHandlerInfo(context);
        if (TextUtils.isEmpty(msg))
            return;

        TwHttpUtils.getInstance().post().url(BaseService.SDKERRORLOG_URL)
                .addParams("msg", msg)
                .addParams("type", "3")
                .addParams("error_time", SPUtils.get(context, "ERRORLOGTIME", "").toString())
                .build()
                .execute(new Callback<BaseData>(BaseData.class) {

                    @Override
                    protected void onError(int ret, String msg) {

                    }

                    @Override
                    protected void onNext(BaseData result) {
                        TwCrashHandlerInfoUtils.delCrashHandlerInfo(context);
                    }
                });
    }

    /**
     * 模拟器检测上传
     */
    public void seekSimulator(final Activity context) {
        if (TextUtils.isEmpty(TwBaseInfo.des))
            return;
        Object config = SPUtils.get(context, "SIMULATOR", "");
        if ((config + "").equals("SIMULATOR"))
            return;
        if (Util.isNetworkConnected(context)) {
            TwHttpUtils.getInstance()
                    .post().url(BaseService.SIMULATOR)
                    .addParams("des_data", TwBaseInfo.des)
                    .build().execute(new Callback<BaseData>(BaseData.class) {
                @Override
                protected void onError(int ret, String msg) {
                }

                @Override
                protected void onNext(BaseData result) {
                    SPUtils.put(context, "SIMULATOR", "SIMULATOR");
                }
            });
        }
    }

    /**
     * Forwarded so that TWSDK can finish permission requests it started itself.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        TWSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Login is refused in three cases: a repeat call within 300 ms; mTreatySwitch set to 1 and no
     * stored "INSTALL" value; mUseOneSwitch set to 1 and no stored "agreement" value. Otherwise
     * the server is asked which login flow to use.
     */
    public void sdkLogin(Activity activity) {
        if (IsFastClickUtils.isFastClick(300)) {
            Log.e("eltator", "多次点击，返回...................");
            return;
        }
        if (mTreatySwitch == 1)
            if (TextUtils.isEmpty((String) SPUtils.get(activity, "INSTALL", "")))
                return;
        if (mUseOneSwitch==1)
            if (TextUtils.isEmpty((String) SPUtils.get(activity, "agreement", "")))
                 {
                     Log.e("eltator","协议没同意，不允许显示登录弹窗");
                     return;
                 }

        getLoginType(activity);
    }


    /**
     * The third-party flow delegates to the plugin. The in-house flow shows a loading dialog and
     * posts do=unlogin, and only on success emits code 8. The listener then clears local state and
     * notifies the game, and after that the user is cleared again and a LogoutEvent is posted.
     */
    public void sdkLogout(final Activity activity) {
        Log.i("eltator", "logout");
        if (!isEltator()) {
            EltatorUser.getInstance().logout();
        } else {
            Log.i("eltator", "logout game inner");
            TwLoadingDialog.showDialogForLoading(activity, "正在注销", true);
            TwHttpUtils.getInstance()
                    .postBASE_URL()
                    .addDo("unlogin")
                    .build().execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {

                @Override
                protected void onNext(LoginReturn lr) {
                    TWSDK.getInstance().onResult(8, "logout success");
                    setUserInfoNull();
                    EventBus.getDefault().post(new LogoutEvent());
                }
            });
        }
    }

    /**
     * Ignores null params and repeat calls within 300 ms, starts the order worker if needed, then
     * requests an order unless one is already pending. On success the order id and user data are
     * written into params before doPay. On failure any message is shown as a toast.
     */
    public void sdkPay(final Activity activity, final TWPayParams params) {
        if (params == null) {
            return;
        }
        if (IsFastClickUtils.isFastClick(300)) {
            Log.e("eltator", "多次点击，返回...................");
            return;
        }

        //orderpool
        if (!getTwWorker().isStarted())
            getTwWorker().start();

        if (!isGetOreder) {
            isGetOreder = true;
            // Stored before the order request so getPayParams returns the current payment while it
            // is in progress, even if the order later fails.
            mPayParams = params;
            TWOrderUtils.getdefault().getOrder(activity, params, new TWOrderUtils.OrderCallback() {
                public void getOrderSuccess(TWOrder order, String userdata) {
                    isGetOreder = false;
                    String orderID = order.getData().getOrderID();
                    params.setOrderID(orderID);
                    params.setExtension(userdata);
                    doPay(activity, params);
                }

                public void getOrderFail(int ret, String msg) {
                    isGetOreder = false;
                    if (!TextUtils.isEmpty(msg))
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                }
            });

        } else {
            ToastUtils.toastShow(activity, "订单获取中，请勿重复下单");
        }

    }

    /**
     * In the in-house flow isSupportExit is false, so code 34 is always emitted and the listener
     * calls onExitResult(true). The third-party flow lets the plugin decide.
     */
    public void sdkExit(final Activity activity) {
        if (isEltator()) {
            if (!isSupportExit())
                TWSDK.getInstance().onResult(34, "exit success");
        } else {
            EltatorUser.getInstance().exit();
        }
    }

    /**
     * Saves SDK state into the game's Bundle, then records the event for the log report.
     */
    public void onSaveInstanceState(Bundle outState) {
        TWSDK.getInstance().onSaveInstanceState(outState);
        LogReportUtils.getDefault().onSaveInstanceStateReport(outState);
    }

    public void onStart() {
        TWSDK.getInstance().onStart();
    }

    public void onResume() {
        TWSDK.getInstance().onResume();
        LogReportUtils.getDefault().onResumeReport();
    }



    /**
     * The pay result is handled first, while the pay-dialog flag still reflects the payment, then
     * TWSDK. The permission manager gets the result only if the online permission config created
     * it, for example when returning from the app settings screen.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        payActivityResult(requestCode, resultCode, data);
        TWSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        if (permissionDataManager!=null){
            permissionDataManager.onActivityResult(requestCode,resultCode,data);
        }

    }

    public void onConfigurationChanged(Configuration newConfig) {
        TWSDK.getInstance().onConfigurationChanged(newConfig);
        LogReportUtils.getDefault().onConfigurationChangedReport(newConfig);
    }

    public void onPause() {
        TWSDK.getInstance().onPause();
        LogReportUtils.getDefault().onPauseReport();
    }

    public void onRestart() {
        TWSDK.getInstance().onRestart();
        LogReportUtils.getDefault().onRestartReport();
    }

    public void onStop() {
        TWSDK.getInstance().onStop();
        LogReportUtils.getDefault().onStopReport();
    }

    /**
     * Boom and the plugin are released after TWSDK and the log report have been told. The plugin
     * is released only if initConfig created it.
     */
    public void onDestroy() {
        TWSDK.getInstance().onDestroy();
        LogReportUtils.getDefault().onDestroyReport();
        Boom.release();
        if (plugin != null) {
            plugin.release();
        }
    }

    public void onNewIntent(Intent intent) {
        TWSDK.getInstance().onNewIntent(intent);
        LogReportUtils.getDefault().onNewIntentReport(intent);
    }

    public void onCreate(Bundle savedInstanceState) {
        TWSDK.getInstance().onCreate(savedInstanceState);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        TWSDK.getInstance().onWindowFocusChanged(hasFocus);
    }


    /**
     * Requests do=news with the device id and the username, or an empty name when there is no
     * user. When show is 1, type 1 opens a notice dialog on the global context, which must be an
     * Activity, and type 2 opens a web activity with request code 333. Other types do nothing.
     */
    public void startAnnouncementDia() {

        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("news")
                .addParams("device_id", Util.getDeviceParams(TWSDK.getInstance().getContext()))
                .addParams("uname", TWSDK.getInstance().getUser() == null ? "" : TWSDK.getInstance().getUser().getUsername())
                .build()
                .execute(new CallBackAdapter<ShowPopImgData>(ShowPopImgData.class) {

                    @Override
                    protected void onNext(ShowPopImgData data) {
                        if (data.getShow() == 1)
                            switch (data.getShowType()) {
                                case 1:
                                    TwNoticeBeforeLoginDialog eltatorAnnouncementDia = new TwNoticeBeforeLoginDialog();
                                    eltatorAnnouncementDia.show(((Activity) TwBaseInfo.gContext).getFragmentManager(), data.getUrl());
                                    break;
                                case 2:
                                    TWSDK.getInstance().getContext().startActivityForResult(new Intent(TWSDK.getInstance().getContext(), TwDialogWebActivity.class).putExtra("url", data.getUrl()).putExtra("action", "390").putExtra("aspect_ratio", data.getAspectRatio()), 333);
                                    break;
                            }
                    }
                });
    }


    /**
     * A non-cancelable one-button dialog listing missing permissions. On click, if any denied
     * permission may still be asked again, the dialog closes and the local request is repeated.
     * Otherwise app settings open with REQUEST_SETTINGS, whose result returns through
     * onActivityResult. Exceptions in the handler are only printed.
     */
    private void showPermissionRequestDialog(final Activity activity, final Bundle savedInstanceState) {
        TwCommomDialog.getDefault()
                .setContent(CheckNeedPermissionStateUtils.getNeedPermissionMsg(activity))
                .setDiaCancelable(false).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    for (int i = 0; i < Constants.PERMISSIONS.length; i++) {
                        if (ActivityCompat.checkSelfPermission(activity, Constants.PERMISSIONS[i]) == PackageManager.PERMISSION_DENIED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Constants.PERMISSIONS[i])) {
                                TwCommomDialog.getDefault().dismiss();
                                initLocalPermission(activity, savedInstanceState);
                                return;
                            }
                        }
                    }

                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivityForResult(intent, PermissionDataManager.REQUEST_SETTINGS);
                    TwCommomDialog.getDefault().dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).setTitle("缺少权限")
                .setShowOneBtn(true).show(activity.getFragmentManager(), "onAuthResult");
    }

    /**
     * True once initMDID has run, unless setAgreementSuc has changed it since.
     */
    public boolean isAgreementSuc() {
        return isAgreementSuc;
    }

    public void setAgreementSuc(boolean agreementSuc) {
        isAgreementSuc = agreementSuc;
    }
}

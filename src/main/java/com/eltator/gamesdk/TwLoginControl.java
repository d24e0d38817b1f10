/*
 * Runs the SDK login flow and hands the logged-in user to the game. login() first clears the
 * floating views, then picks a path. With auto-login on and an account and password stored, it
 * shows a loading popup whose timeout posts those credentials. Otherwise, or when the popup's
 * switch-account action fires, it tries one-tap login and falls back to the login dialog fragment.
 * Each successful response is stored in the static TwBaseInfo.gTwLoginReturn and saved
 * Base64-encoded under "login_session". startFloatViewService then reads it to build the JSON
 * passed to TWSDK, so that field must be set before it is called.
 */
package com.eltator.gamesdk;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hardy.boom.Boom;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.utils.RSAUtils;
import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.deeplink.floatlink.TwDeeplinkFloat;
import com.eltator.gamesdk.dialog.TwAuthenticationNoticeDialog;
import com.eltator.gamesdk.dialog.TwLoginDialog;
import com.eltator.gamesdk.dialog.callback.TwSwiAccountCallBack;
import com.eltator.gamesdk.floatView.TwFloatViewManager;
import com.eltator.gamesdk.net.context.TwApplicationContext;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.service.LoginService;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.popwindows.TwSwiAccountLoadingPop;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.statistics.util.Util;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.eltator.logreport.LogReportUtils;
import com.eltator.onelogin.AbstractTwOneLoginListener;
import com.eltator.onelogin.TwOneLoginHelper;

import org.json.JSONObject;

/**
 * Single shared controller. The network callbacks call getInstance() again, so they reach the same
 * object and its loginDialog field.
 */
public class TwLoginControl {
    private final static String TAG = TwLoginControl.class.getName();
    private static final String DIALOG_TAG = "logindialog";
    /**
     * Shared by every instance and used only by startUploadInfo.
     */
    private static LoginService mLoginService = new LoginService();
    /**
     * Created on the first getInstance() call and reused afterwards.
     */
    private static TwLoginControl mLoginControl;
    /**
     * Refreshed on each startFloatViewService call before being copied into the login result JSON.
     */
    private String mDeviceId;
    private String mAgentId;
    private String mSiteId;
    /**
     * Holds the last dialog built by showLoginDialog, and is read by the dismiss and cancel
     * methods.
     */
    private volatile TwLoginDialog loginDialog;

    /**
     * Does nothing unless a fragment with DIALOG_TAG is attached and the tracked dialog is
     * visible, so it can be called after any login even when no dialog was shown.
     */
    private void dismissLoginDialog(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        if (fm.findFragmentByTag(DIALOG_TAG) != null && loginDialog != null && loginDialog.isVisible()) {
            loginDialog.dismiss();
        }
    }

    public static TwLoginControl getInstance() {
        if (mLoginControl == null) {
            mLoginControl = new TwLoginControl();
        }
        return mLoginControl;
    }

    /**
     * Returns a new fragment on every call, so each show starts from fresh arguments.
     */
    private TwLoginDialog getLoginDialog() {
        return TwLoginDialog.newInstance();
    }

    /**
     * Builds the string given to TWSDK.onEltatorLoginResult. The session id goes under both
     * "sessionid" and "token". If a put throws, the keys added before it are still returned.
     */
    private String getEltatorLoginParam(String uname, String sessionid, String userId,
                                       String uuid, String agent_id, String site_id, String platflag) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", uname);
            jsonObject.put("sessionid", sessionid);
            jsonObject.put("token", sessionid);
            jsonObject.put("userID", userId);
            jsonObject.put("uuid", uuid);
            jsonObject.put("agent_id", agent_id);
            jsonObject.put("site_id", site_id);
            jsonObject.put("platflag", platflag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Shows the loading popup and waits for one of its two callbacks. swiAccount abandons the
     * stored account for one-tap login; timeOutLogin logs in with the stored credentials.
     */
    private void initAutoLogin(final Activity activity) {
        final TwSwiAccountLoadingPop swiAccountLoadingPop = new TwSwiAccountLoadingPop(activity);
        Boom.put("login","type","auto");
        swiAccountLoadingPop.setTwSwiAccountCallBack(new TwSwiAccountCallBack() {
            @Override
            public void swiAccount() {
                TwFloatViewManager.getInstance().onDestroyFloatView();
                oneLogin(activity);
            }

            @Override
            public void timeOutLogin() {
                // login() only reaches this path when both stored values are non-empty, so
                // psd.length() below has a string to work on.
                final String uname = TwUtils.getStringKeyForValue(activity, "eltator_account");
                final String psd = TwUtils.getStringKeyForValue(activity, "eltator_password");
                // The type follows only the password length: a 32-character stored value sends
                // type 2, and any other length, for example 8, sends type 1.
                final int type = psd.length() == 32 ? 2 : 1; // 32 位密码按类型 2 提交
                Boom.put("login","user",uname);
                TwHttpUtils.getInstance()
                        .postBASE_URL()
                        .addDo("login")
                        .addParams("uname", uname)
                        .addParams("pwd", psd)
                        .addParams("type", "" + type)
                        .build()
                        .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {

                            @Override
                            protected void onError(int code, String message) {
                                TwLoadingDialog.cancelDialogForLoading();
                                ToastUtils.toastShow(activity, message);
                                Boom.put("login","boom_message",code+","+message).status(false).endEvent();
                            }

                            @Override
                            protected void onNext(final LoginReturn gTwLoginReturn) {

                                // Must come before startFloatViewService, which reads the user
                                // name, uid and session id from this field.
                                TwBaseInfo.gTwLoginReturn = gTwLoginReturn;
                                // The session is kept as the Base64 of the response's toString()
                                // bytes, not as a structured object.
                                SPUtils.put(activity, "login_session", RSAUtils.Base64Utils.encode(gTwLoginReturn.toString().getBytes()));
                                Boom.put("login","login_result",gTwLoginReturn.toString()).status(true).endEvent();
                               TwLoginControl.getInstance().startFloatViewService(activity, uname, psd, true);
                                TwAuthenticationNoticeDialog.checkAuthenticationAfterLogin(activity);
                                SPUtils.put(activity,"islogout",false);
                                TwLoginControl.this.dismissLoginDialog(activity);
                            }

                        });


            }
        });
        swiAccountLoadingPop.showPop();
    }

    /**
     * Falls back to the account-page dialog when there is no init data or its one-tap status is
     * not 1. Only status 1 registers the listener and starts a token request.
     */
    private void oneLogin(final Activity activity) {
        final InitBean bean = InitBean.obj(activity);
        if (bean == null) {
            showLoginDialog(activity);
        } else {
            int status = bean.getOnceLoginStatus();

            if (status == 1) {
                AbstractTwOneLoginListener mAbstractTwOneLoginListener = new AbstractTwOneLoginListener() {

                    @Override
                    public void onPreGetTokenSuccess(String yunData, boolean needUI) {
                        Log.e("eltator", "预取号成功 = " + yunData + " 是否需要拉起授权 = " + needUI);
                        // Requests the token with the user agreement, passing true only when the
                        // init data's reg-hidden value is exactly 1.
                        TwOneLoginHelper.getInstance().requestToken(activity, TwUtils.getUserAgreement(activity),bean.getRegHidden()==1);
                     }
                    @Override
                    public void onPreGetTokenFail(int errorCode, String message) {
                        Log.e("eltator", "预取号失败");
                        showLoginDialog(activity);
                    }

                    @Override
                    public void onAuthActivityCreate() {
                        // Removes any login dialog once the one-tap authorization screen appears,
                        // so the two are not shown together.
                        removeLoginDialog(activity);
                    }

                    // Each goto callback opens the dialog on a different page through the "page"
                    // argument: account, register or phone.
                    @Override
                    public void gotoAccountLogin() {
                        showLoginDialog(activity, TwLoginDialog.TYPE_ACCOUNT);

                    }

                    @Override
                    public void gotoRegister() {
                        showLoginDialog(activity, TwLoginDialog.TYPE_REGISTER);
                    }


                    @Override
                    public void onRequestTokenSuccess(String processId, String token, String opToken) {
                        Log.e("oneLogin","processId,"+token+","+opToken);
                        // Hands all three tokens to the server exchange in postLogin.
                        TwLoginControl.this.postLogin(processId,token,opToken);



                    }

                    @Override
                    public void gotoOrderPhoneLogin() {
                        showLoginDialog(activity, TwLoginDialog.TYPE_PHONE);
                    }

                    @Override
                    public void onRequestTokenFail(int errorCode, String message) {
                        // Only delegates to the base listener; unlike a pre-fetch failure, this
                        // path opens no dialog here.
                        super.onRequestTokenFail(errorCode,message);

                    }
                };
                // Registered before requestToken so the callbacks that request triggers reach this
                // listener.
                TwOneLoginHelper.getInstance().setAbstractTwOneLoginListener(mAbstractTwOneLoginListener);
                TwOneLoginHelper.getInstance().requestToken(activity,TwUtils.getUserAgreement(activity),bean.getRegHidden()==1);
            } else {
                showLoginDialog(activity);
            }

        }
    }

    /**
     * Exchanges the one-tap tokens for a login through the "once_login" request. It uses the SDK
     * and global contexts instead of an Activity parameter. The success path casts
     * TwBaseInfo.gContext to Activity, so that context must be an Activity.
     */
    private void postLogin(String processId,String token,String opToken){
        TwLoadingDialog.showDialogForLoading(TWSDK.getInstance().getContext(), "登陆中...", true);
        TwHttpUtils
                .getInstance()
                .postBASE_URL()
                .addDo("once_login")
                .addParams("process_id", processId)
                .addParams("token", token)
                .addParams("authcode", opToken)
                .build()
                .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {

                    @Override
                    protected void onError(int code, String message) {
                        TwLoadingDialog.cancelDialogForLoading();
                        ToastUtils.toastShow(TWSDK.getInstance().getContext(), message);

                    }

                    @Override
                    protected void onNext(final LoginReturn gTwLoginReturn) {
                        Log.e("eltator","uid = "+gTwLoginReturn.getUid());
                        Log.e("eltator","uname = "+gTwLoginReturn.getUname());
                        Log.e("eltator","bindPhone = "+gTwLoginReturn.getBindPhone());
                        Log.e("eltator","is_verify = "+gTwLoginReturn.getIs_verify());

                        TwBaseInfo.gTwLoginReturn = gTwLoginReturn;
                        SPUtils.put(TwBaseInfo.gContext, "login_session", RSAUtils.Base64Utils.encode(gTwLoginReturn.toString().getBytes()));
                        // The user name and password come from the server response, and the
                        // password is always saved here (isSavePsd true).
                        TwLoginControl.getInstance().startFloatViewService((Activity) TwBaseInfo.gContext, gTwLoginReturn.getUname(), gTwLoginReturn.getPwd(), true);

                    }

                });
    }
    /**
     * Opens on the account page.
     */
    private synchronized void showLoginDialog(Activity activity){
       showLoginDialog(activity, TwLoginDialog.TYPE_ACCOUNT);
    }
    /**
     * Replaces any dialog with the same tag: removeLoginDialog runs synchronously first, so the
     * findFragmentByTag check below normally sees no fragment.
     */
    private synchronized void showLoginDialog(Activity activity, int type) {
        removeLoginDialog(activity);
        FragmentManager fm = activity.getFragmentManager();
        loginDialog = getLoginDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("page", type);
        loginDialog.setArguments(bundle);

        // A freshly created dialog is neither added nor visible. This guard mainly fails when a
        // tagged fragment survived removal or the FragmentManager is null.
        if (fm != null && fm.findFragmentByTag(DIALOG_TAG) == null && null != loginDialog && !loginDialog.isAdded() && !loginDialog.isVisible()) {
            // On API 24 and above, commitNowAllowingStateLoss adds the dialog at once. Older
            // versions commit and then run executePendingTransactions to get the same immediate
            // effect.
            if(Build.VERSION.SDK_INT>=24){
                fm.beginTransaction().add(loginDialog, DIALOG_TAG).commitNowAllowingStateLoss();
            }else {
                fm.beginTransaction().add(loginDialog, DIALOG_TAG).commitAllowingStateLoss();
                fm.executePendingTransactions();
            }
        } else {
            // Records the three guard results as comma-separated booleans. For example,
            // "false,true,true" means a tagged fragment was still attached. It then tells the user
            // with a long toast.
            Boom.put("login","boom_message",(fm != null && fm.findFragmentByTag(DIALOG_TAG) == null)+","+(null != loginDialog && !loginDialog.isAdded())+","+(null != loginDialog && !loginDialog.isVisible())).status(false).endEvent();
            Toast.makeText(activity, "登录操作异常，请完全关闭程序后重启或联系客服", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Dismisses the last tracked dialog without checking whether it is visible or still attached.
     */
    public void cancelLoginDialog() {
        if (loginDialog != null) {
            loginDialog.dismiss();
        }

    }

    /**
     * SDK初始化操作
     *
     * @param context
     * @desc 获取设备信息
     */
    public void init(Context context) {
        //初始化获取到额设备信息
        TwApplicationContext.shareContext().UDID = Util.getDeviceParams(context);
    }

    /**
     * Auto-login runs only when the "isautologin" preference, true by default, is set and both the
     * stored account and password are non-empty; otherwise one-tap login starts. Both floating
     * views are hidden first; they come back in startFloatViewService after a successful login.
     */
    public void login(final Activity activity, boolean hoildAccount, String gameSolution) {
        //销毁悬浮窗
        TwFloatViewManager.getInstance().onDestroyFloatView();
        TwDeeplinkFloat.getInstance().hideLinkFloat();
        boolean isautologin = (boolean) SPUtils.get(activity, "isautologin", true);

        if (isautologin && !TextUtils.isEmpty(TwUtils.getStringKeyForValue(activity, "eltator_account")) && !TextUtils.isEmpty(TwUtils.getStringKeyForValue(activity, "eltator_password"))) {
            initAutoLogin(activity);
        } else {
            oneLogin(activity);
        }
    }


    /**
     * Looks the fragment up by tag rather than through the loginDialog field, so it also removes a
     * dialog left by an earlier instance. executePendingTransactions makes the removal complete
     * before the method returns.
     */
    public void removeLoginDialog(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        if (fm != null) {
            DialogFragment loginDialog = (DialogFragment) fm.findFragmentByTag(DIALOG_TAG);
            if (loginDialog != null) {
                fm.beginTransaction().remove(loginDialog).commitAllowingStateLoss();
                fm.executePendingTransactions();
            }

        }
    }

    /**
     * Re-logs in with a given name, password and session id. init() refreshes the stored device
     * parameters first. On success the float view and login result run only when isInput is true.
     * The "savepsd" preference, true by default, decides whether the password is saved.
     */
    public void startAutoLogin(final Context context, final String name, final String password, final String sessionid, final boolean isInput) {
        Boom.put("login","user",name);
        try {
            init(context);

            // Same length rule as in initAutoLogin: 32 characters gives type 2, anything else type
            // 1.
            final int type = password.length() == 32 ? 2 : 1; // 32 位密码按类型 2 提交
            TwHttpUtils.getInstance()
                    .postBASE_URL()
                    .addDo("login")
                    .addParams("uname", name)
                    .addParams("pwd", password)
                    .addParams("phpsessid", sessionid)
                    .addParams("type", "" + type)
                    .build()
                    .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {

                        @Override
                        protected void onError(int code, String message) {
                            TwLoadingDialog.cancelDialogForLoading();
                            ToastUtils.toastShow(TwBaseInfo.gContext, message);
                            Boom.put("login","boom_message",code+","+message).status(false).endEvent();
                        }

                        @Override
                        protected void onNext(final LoginReturn gTwLoginReturn) {

                            TwBaseInfo.gTwLoginReturn = gTwLoginReturn;
                            SPUtils.put(context, "login_session", RSAUtils.Base64Utils.encode(gTwLoginReturn.toString().getBytes()));
                            Boom.put("login","login_result",gTwLoginReturn.toString()).status(true).endEvent();
                            if (isInput) {
                                TwLoginControl.this.startFloatViewService((Activity) TwBaseInfo.gContext, name, password, (Boolean) SPUtils.get(TwBaseInfo.gContext, "savepsd", true));
                            }

                        }

                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes every successful login. It refreshes the agent, site and device ids, closes the
     * loading and login dialogs, and saves the credentials only when both are non-empty. It then
     * starts the float view, sends the result JSON to TWSDK and reports the login.
     */
    public void startFloatViewService(Activity activity, String account, String psd, boolean isSavePsd) {

        mAgentId = CommonFunctionUtils.getAgentId(activity);
        mSiteId = CommonFunctionUtils.getSiteId(activity);
        mDeviceId = Util.getDeviceParams(activity);
        TwLoadingDialog.cancelDialogForLoading();
        dismissLoginDialog(activity);
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(psd)) {
            LoginInfoUtils.addLoginInfoToSDCard(activity, account, psd, isSavePsd);
        }
        TwFloatViewManager.getInstance().startFloatView(activity);
        LayoutInflater inflate = LayoutInflater.from(activity);
        final View swiAccountLoadingView = inflate.inflate(
                TwUtils.addRInfo("layout", "eltator_dialog_swiaccountloading"), null);
        TextView eltator_tv_loading_text = (TextView) swiAccountLoadingView.findViewById(TwUtils.addRInfo("id", "eltator_tv_loading_text"));
        // The platflag is always "1". The uuid is the device parameter string read just above.
        String eltatorLoginparam = getEltatorLoginParam(TwBaseInfo.gTwLoginReturn.getUname(), TwBaseInfo.gTwLoginReturn.getSessionid(), TwBaseInfo.gTwLoginReturn.getUid(), mDeviceId, mAgentId, mSiteId, "1");
        TWSDK.getInstance().onEltatorLoginResult(eltatorLoginparam);
        // The login report is sent only when TWSDK says its registration alert dialog exists for
        // this activity.
        if (TWSDK.getInstance().isRegAlterDialogExist(activity)) {
            LogReportUtils.getDefault().onLoginReport(TwBaseInfo.gTwLoginReturn.getUname(), TwBaseInfo.gTwLoginReturn.getUid());
        }
        //统计登录
        try {
            // Reports the user name with ext_type "retained_ext". A failure while building or
            // sending it is shown as a toast and does not abort the login.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("ext_type", "retained_ext");//扩展类型,用于记录统计
            jsonObject.put("uname", TwBaseInfo.gTwLoginReturn.getUname());
            LogReportUtils.getDefault().onExtension(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.toastShow(TWSDK.getInstance().getContext() , e.getMessage() );
        }

    }

    /**
     * Returns -1 when uploadGameInfo throws; otherwise it returns the service's own result code
     * unchanged.
     */
    public int startUploadInfo(String info, String time) {
        int mRet = -1;
        try {
            mRet = mLoginService.uploadGameInfo(info, TwBaseInfo.gAppId, time);
        } catch (Exception e) {
            Log.i(TAG, "bindPhoneCode exception:" + e.toString());
            e.printStackTrace();
        }
        Log.i("activity", "UploadInfo:" + mRet);
        return mRet;

    }
}

/*
 * Runs the SDK login dialog, which keeps one child view at a time (account login, phone login or
 * quick register) inside mBaseChildView and swaps it as the user taps the three tabs. initView
 * reads the init config for the register-tab and one-tap flags, wires the tabs, and then
 * showLoginView picks the first page. The account page first sends the locally saved user names to
 * the server, trims the local list to the names the server returns, stores it in accounts, and
 * lets checkAccount choose between account login and quick register. LoginEvent messages from
 * EventBus either close the dialog or fall back to the phone view. The dialog registers with
 * EventBus in initView and unregisters in onDismiss and onDestroy.
 */
package com.eltator.gamesdk.dialog;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hardy.boom.Boom;
import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.login.TwLoginByAccountView;
import com.eltator.gamesdk.login.TwLoginByPhoneNunView;
import com.eltator.gamesdk.login.TwRegisterQuickView;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.net.model.ServerAccountsBean;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.eltator.logreport.LogReportUtils;
import com.eltator.mobile.eventbus.LoginEvent;
import de.greenrobot.event.EventBus;
import com.eltator.onelogin.TwOneLoginHelper;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the three tab TextViews; onClick tells them apart by
 * reference.
 */
public class TwLoginDialog extends BaseDialogFragment implements View.OnClickListener {
    private TextView mPhoneLogin;
    private TextView mAccountLogin;
    private TextView mQuickRegister;
    private LinearLayout mBaseChildView;
    private TextView eltator_sdkversion;
    private ImageView eltator_iv_title;
    private final String MSGLOGIN = "短信登录";
    /**
     * Label put on the phone tab every time the account or phone view is shown.
     */
    private final String CDEOLOGIN = "手机登录";
    /**
     * True when the init config's register-hidden value is 1; it hides the quick-register tab and
     * is also passed to the one-tap token request.
     */
    private boolean regHidden = false;
    private boolean mIsOneLogin=false;//数据没初始化完, 默认一键登录为关, 初始化数据成功后为动态配置


    /**
     * Page codes accepted by changeView and by the "page" argument read in showLoginView.
     */
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_ACCOUNT = 2;
    public static final int TYPE_REGISTER = 3;

    /**
     * showLoginView calls getArguments without a null check, so the dialog needs an arguments
     * bundle; the empty one set here leads to the account page unless the caller adds a "page"
     * int.
     */
    public static TwLoginDialog newInstance() {
        Bundle args = new Bundle();
        TwLoginDialog fragment = new TwLoginDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getLayoutId() {
        return "eltator_login_child";
    }

    @Override
    public void initView(View view) {
        // Needed so onEventMainThread receives LoginEvent; the matching unregister happens in
        // onDismiss and onDestroy.
        EventBus.getDefault().register(this);
        eltator_sdkversion = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_sdkversion"));
        if (eltator_sdkversion != null) {
            eltator_sdkversion.setText("1.8.8");
        }
        eltator_iv_title = (ImageView) view.findViewById(TwUtils.addRInfo("id", "eltator_iv_title"));
        if (TWHttpUtils.getBooleanFromMateData(mContext, "H5GAME_ISHIDETANWAN")) {
            eltator_iv_title.setVisibility(View.GONE);
        }
        mBaseChildView = (LinearLayout) view.findViewById(TwUtils.addRInfo("id", "eltator_linearlayout_logincontrol"));
        mPhoneLogin = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_phonelogin"));
        mAccountLogin = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_alreadyaccount"));
        mQuickRegister = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_registeraccount"));

        // When the init data is not loaded yet this is null, and the defaults stay: register tab
        // shown, one-tap login off.
        InitBean initBean = InitBean.obj(getActivity());
        if(initBean!=null){
            regHidden = initBean.getRegHidden()==1;
            //一键登录启用结果  1启用
            mIsOneLogin = initBean.getOnceLoginStatus() == 1;
        }

        mQuickRegister.setVisibility(regHidden ? View.GONE : View.VISIBLE);
        mPhoneLogin.setOnClickListener(this);
        mAccountLogin.setOnClickListener(this);
        mQuickRegister.setOnClickListener(this);
        // Runs last because the chosen child view is added to mBaseChildView and relabels
        // mPhoneLogin, both bound above.
        showLoginView();
    }
    @Override
    public boolean checkIfNeedInitState() {
        return false;
    }

    /**
     * Adds 0.5 before truncating so the result rounds to the nearest pixel, e.g. 10dp at density
     * 2.0 gives 20.5 and then 20, and 10dp at 1.5 gives 15.5 and then 15.
     */
    public int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private void showLoginView() {
        Log.i("eltator", "login showview oncreat");
        boolean isyyb =false;
        // The identifier is above zero only when the app defines the string; Boolean.valueOf gives
        // true only for "true" in any case, and any exception leaves the flag false.
        try {
            if 	(mContext.getResources().getIdentifier("is_yyb_guide", "string", mContext.getPackageName()) > 0) {
                isyyb = Boolean.valueOf(mContext.getString(TwUtils.addRInfo("string", "is_yyb_guide")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            isyyb =false;
        }

        if (isyyb) {
            // Passes the current accounts field, which only the server check in
            // filterCurrentPackageAccount fills, so this path skips that check.
            showAccountLoginView(accounts);
        } else {
            Bundle bundle =getArguments();
            if (bundle.containsKey("page")){
                changeView(bundle.getInt("page"));
            }else{
                changeView(TYPE_ACCOUNT);
            }
        }
    }


    //登录方式的切换: 手机登录、账号登录、快速注册
    @Override
    public void onClick(View v) {
        if (v == mPhoneLogin) {// 手机登陆
            LogReportUtils.getDefault().onIntervalReport("70");
            //  一键登陆可用的情况
            if (mIsOneLogin
                    && CommonFunctionUtils.readSIMCard(getActivity())
                    && TwOneLoginHelper.getInstance().isPreGetTokenResultValidate()) {
                TwOneLoginHelper.getInstance().requestToken(getActivity(), TwUtils.getUserAgreement(getActivity()), regHidden);
            }
            setPhoneLoginType();

        } else if (v == mAccountLogin) {
            LogReportUtils.getDefault().onIntervalReport("100");
            // The container holds one child at a time, so the old view is removed before the new
            // one is added.
            mBaseChildView.removeAllViews();
            showAccountLoginView(accounts);
        } else if (v == mQuickRegister) {
            mBaseChildView.removeAllViews();
            showRegisterQuickView(accounts);
        }
    }

    private LinearLayout.LayoutParams getChildViewParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    //切换成手机号登陆
    private void setPhoneLoginType() {
        // Skips rebuilding when the phone view is already the first child, so a repeated tap does
        // not replace it with a fresh instance.
        if((mBaseChildView!=null)&&(mBaseChildView.getChildCount()>0)&&(mBaseChildView.getChildAt(0) instanceof TwLoginByPhoneNunView)){
            return;
        }
        mBaseChildView.removeAllViews();
        mPhoneLogin.setText(CDEOLOGIN);
        TwLoginByPhoneNunView twLoginByPhoneNunView = new TwLoginByPhoneNunView(mContext);
        mBaseChildView.addView(twLoginByPhoneNunView, getChildViewParams());
    }

    /**
     * Unlike setPhoneLoginType, this adds without clearing the container, so it relies on being
     * called while the container is empty.
     */
    private void showPhoneLoginView() {
        mPhoneLogin.setText(CDEOLOGIN);
        TwLoginByPhoneNunView twLoginByPhoneNunView = new TwLoginByPhoneNunView(mContext);
        mBaseChildView.addView(twLoginByPhoneNunView, getChildViewParams());
    }


    /**
     * Set only by the callbacks in filterCurrentPackageAccount, either to the trimmed local list
     * or to the whole local list on error.
     */
    private List<LoginInfo> accounts;

    private void filterCurrentPackageAccount() {
        final List<LoginInfo> loginInfoList = LoginInfoUtils.getLoginInfoFormSDCard(getActivity());
        try {
            JSONArray jsonArray = new JSONArray();
            // Sends names only, with a blank password; two saved accounts a and b become
            // [{"uname":"a","pwd":""},{"uname":"b","pwd":""}].
            for (int i = 0; i < loginInfoList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uname", loginInfoList.get(i).getU());
                jsonObject.put("pwd", "");
                jsonArray.put(jsonObject);
            }
            String json = jsonArray.toString();
            TwLoadingDialog.showDialogForLoading(getActivity(), "检查账号...", true);
            TwHttpUtils.getInstance()
                    .postBASE_URL()
                    .addDo("searchUserByGame")
                    .addParams("userList", json)
                    .build()
                    .execute(new CallBackAdapter<ServerAccountsBean>(ServerAccountsBean.class) {
                        @Override
                        protected void onError(int errorCode, String errorMsg) {
                            // On a request failure the whole local list is kept, so the user still
                            // sees every saved account.
                            super.onError(errorCode, errorMsg);
                            TwLoadingDialog.cancelDialogForLoading();
                            accounts = loginInfoList;
                            checkAccount(accounts);
                        }

                        @Override
                        protected void onNext(ServerAccountsBean serverAccountsBean) {
                            TwLoadingDialog.cancelDialogForLoading();
                            // With ret 1, local entries whose name is missing from the server list
                            // are removed, but only when the local list is longer; local [a,b,c]
                            // against server [a,c] drops b and leaves [a,c]. The kept list is the
                            // local one, so each entry keeps its stored data.
                            if (serverAccountsBean.getRet() == 1) {
                                accounts = ServerAccountsBean.swapToLoginInfoList(serverAccountsBean.getData());
                                if (loginInfoList.size() > accounts.size()) {
                                    Iterator<LoginInfo> loginInfoIterator = loginInfoList.iterator();
                                    while (loginInfoIterator.hasNext()) {
                                        boolean flag = false;
                                        LoginInfo loginInfo = loginInfoIterator.next();
                                        for (LoginInfo account : accounts) {
                                            if (account.getU().equals(loginInfo.getU())) {
                                                flag = true;
                                                break;
                                            }
                                        }
                                        if (!flag) {
                                            loginInfoIterator.remove();
                                        }
                                    }
                                }
                                accounts = loginInfoList;

                            } else {
                                accounts = loginInfoList;
                            }
                            checkAccount(accounts);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     *   根据最近登录的账号选择显示账号登录或快速注册界面
     */
    private void checkAccount(List<LoginInfo> accounts) {
        // Shows the account view when the most recent login in the list has a non-empty name;
        // otherwise it shows quick register.
        LoginInfo info = LoginInfoUtils.getLastLoginInfo(TwBaseInfo.gContext, accounts);
        if (!TextUtils.isEmpty(info.getU())) {
            showAccountLoginView(accounts);
        } else {
            showRegisterQuickView(accounts);
        }
    }

    private void showAccountLoginView(List<LoginInfo> accounts) {
        mPhoneLogin.setText(CDEOLOGIN);
        TwLoginByAccountView twLoginByAccountView = new TwLoginByAccountView(mContext, accounts);
        // Reports the string code "30" once this view has been laid out; the register view reports
        // "20".
        addViewInflateFinishReport(twLoginByAccountView, new String[]{"30"});
        mBaseChildView.addView(twLoginByAccountView, getChildViewParams());
    }

    private void showRegisterQuickView(List<LoginInfo> accounts) {
        TwRegisterQuickView twRegisterQuickView = new TwRegisterQuickView(mContext, this.accounts);
        twRegisterQuickView.getAccountFromNet();
        addViewInflateFinishReport(twRegisterQuickView, new String[]{"20"});
        mBaseChildView.addView(twRegisterQuickView, getChildViewParams());
    }


    /**
     * The account case is asynchronous: its view appears only after the server callback. Unknown
     * flags do nothing.
     */
    public void changeView(int flag) {
        switch (flag) {
            case TYPE_ACCOUNT:
                filterCurrentPackageAccount();
                break;
            case TYPE_REGISTER:
                showRegisterQuickView(accounts);
                break;
            case TYPE_PHONE:
                showPhoneLoginView();
                break;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            Log.i("TwLoginDialog",tag);
            // 先移除自身再显示
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Touches outside the dialog and the back key are both blocked, so it closes only by
        // dismiss() calls such as a successful login.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
            disallowcancelbyBackKey();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void disallowcancelbyBackKey() {//处理回退监听
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key so the dialog does not close; other keys
                // pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The string code "40" is reported on every dismissal, whatever its cause.
        LogReportUtils.getDefault().onIntervalReport("40");
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this method on the main thread, so it may touch views. Code 1 records
     * success and closes the dialog, code 2 records failure, shows a SIM/SMS-permission toast and
     * puts back a fresh phone view, and any other code is ignored.
     */
    public void onEventMainThread(LoginEvent event) {
        if (event.getCode() == 1) {
            Boom.put("login", "event", event.toString()).status(true).endEvent();
            dismiss();
        } else if (event.getCode() == 2) {
            Boom.put("login", "boom_message", event.toString()).status(false).endEvent();
            ToastUtils.toastShow(mContext, "请确认SIM卡能正常使用并且短信权限已经打开");
            mBaseChildView.removeAllViews();
            TwLoginByPhoneNunView twLoginByPhoneNunView = new TwLoginByPhoneNunView(mContext);
            mBaseChildView.addView(twLoginByPhoneNunView, getChildViewParams());
        }
    }
}

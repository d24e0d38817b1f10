/*
 * A contact-options dialog whose buttons (phone, QQ, QQ group, online chat and public account) are
 * shown or hidden from a GetGameCssBean. The bean comes either from the "GETGAMECSSBEAN" argument
 * or from a "kf" request. While it loads, a frame animation runs inside a progress layout. Success
 * hides that layout and toggles each button, while an error leaves the layout showing the message.
 * Clicks launch intents built from the bean's data; a failed launch falls back to a toast or to
 * the online web page. An auto_open_online argument of 1 opens the contact channel as soon as the
 * data arrives and then closes the dialog.
 */
package com.eltator.gamesdk.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hardy.boom.Boom;
import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.GetGameCssBean;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.logreport.LogReportUtils;

import java.util.List;

public class TwContactCustomerServicesDialog extends BaseDialogFragment implements View.OnClickListener {

    private ImageView eltator_iv_close_dia;
    private TextView eltator_tv_call_phone;//电话联系
    private TextView eltator_tv_add_qq;//添加QQ
    private TextView eltator_tv_add_qq_group;//添加QQ群
    private TextView eltator_tvcontact_online;//在线客服
    /**
     * This stays null until initGetGameCss runs, and the click handlers read it, so they rely on
     * the data having loaded first.
     */
    private GetGameCssBean getGameCssBean;
    private TextView eltator_tv_add_wx_gzh;//添加微信公众号
    private LinearLayout eltator_ll_contact_customer;//等待进度LinearLayout
    private ImageView eltator_iv_contact_customer;
    private TextView eltator_tv_contact_customer;
    private AnimationDrawable mFrameAnim;
    /**
     * This is read from the "auto_open_online" argument. A value of 1 makes initGetGameCss call
     * addQQ and close the dialog; any other value leaves the dialog open.
     */
    private int auto_open_online = 0;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_contact_customer";
    }

    @Override
    public void initView(View view) {
        eltator_iv_close_dia = (ImageView) view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(this);

        eltator_tv_call_phone = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_call_phone"));
        eltator_tv_call_phone.setOnClickListener(this);

        eltator_tv_add_qq = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_add_qq"));
        eltator_tv_add_qq.setOnClickListener(this);

        eltator_tvcontact_online = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tvcontact_online"));
        eltator_tvcontact_online.setOnClickListener(this);

        eltator_tv_add_qq_group = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_add_qq_group"));
        eltator_tv_add_qq_group.setOnClickListener(this);
        eltator_tv_add_wx_gzh = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_add_wx_gzh"));
        eltator_tv_add_wx_gzh.setOnClickListener(this);
        eltator_ll_contact_customer = (LinearLayout) view.findViewById(TwUtils.addRInfo("id", "eltator_ll_contact_customer"));
        eltator_ll_contact_customer.setVisibility(View.VISIBLE);
        eltator_iv_contact_customer = (ImageView) view.findViewById(TwUtils.addRInfo("id", "eltator_iv_contact_customer"));
        eltator_tv_contact_customer = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_contact_customer"));

        // The frame animation is started here and stopped either in initGetGameCss or in the
        // request's onError.
        mFrameAnim = (AnimationDrawable) getResources().getDrawable(TwUtils.addRInfo("drawable", "eltator_pay_wait_anim"));
        eltator_iv_contact_customer.setImageDrawable(mFrameAnim);
        mFrameAnim.start();
        Bundle arguments = getArguments();
        // When the key is absent, the default of 0 stays.
        if (arguments != null && arguments.containsKey("auto_open_online")) {
            auto_open_online = arguments.getInt("auto_open_online");
        }
        // A bean passed in the arguments skips the network request, so the animation is stopped
        // again at once.
        if (arguments != null && getArguments().get("GETGAMECSSBEAN") != null) {
            GetGameCssBean getGameCssBean = (GetGameCssBean) getArguments().get("GETGAMECSSBEAN");
            initGetGameCss(getGameCssBean);
        } else {
            initData();
        }
        addViewInflateFinishReport(view, new String[]{"540"});
    }

    @Override
    public void onClick(View v) {
        // ACTION_DIAL only pre-fills the dialer. Event 560 is reported only when startActivity
        // returned and at least one activity matches the intent. If startActivity throws, the
        // catch shows the toast and 560 is not sent.
        if (v == eltator_tv_call_phone) {//一键拨打电话
            LogReportUtils.getDefault().onIntervalReport("550");
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                        .parse("tel:" + getGameCssBean.getData().getPhone()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_ALL);
                if (list != null && list.size() > 0) {
                    LogReportUtils.getDefault().onIntervalReport("560");
                }
            } catch (Exception e) {
                // 如果玩家的手机没有拨号的应用，或者玩家手机发生一些错误，就弹出这个提示
                e.printStackTrace();
                Log.e("eltator", "Intent.ACTION_DIAL:  " + e.getMessage().toString());
                ToastUtils.toastShow(mContext, "该设备暂不支持电话功能");
                return;
            }

        } else if (v == eltator_tv_add_qq) {
            // The QQ button and the online button both go to addQQ. A set qq_url is therefore
            // tried first even for the online button, and the web page opens only without one.
            addQQ();
        } else if (v == eltator_tvcontact_online) {
            addQQ();
        } else if (v == eltator_tv_add_qq_group) {//添加群
            LogReportUtils.getDefault().onIntervalReport("590");
            initQqGroup();
        } else if (v == eltator_tv_add_wx_gzh) {//微信公众号
            initWXGzh();
        } else if (v == eltator_iv_close_dia) {
            dismiss();
        }
    }

    /**
     * uid is taken from the login return first, then from the SDK user, and is "" when neither has
     * one. The session token is sent as "" when there is no user.
     */
    private void initData() {
        String username = "";
        if (TwBaseInfo.gTwLoginReturn != null && !TextUtils.isEmpty(TwBaseInfo.gTwLoginReturn.getUname())) {
            username = TwBaseInfo.gTwLoginReturn.getUname();
        } else {
            if (TWSDK.getInstance().getUser() != null &&
                    !TextUtils.isEmpty(TWSDK.getInstance().getUser().getSdkUsername())) {
                username = TWSDK.getInstance().getUser().getUsername();
            }
        }
        String uid = "";
        if (TwBaseInfo.gTwLoginReturn != null && !TextUtils.isEmpty(TwBaseInfo.gTwLoginReturn.getUid())) {
            uid = TwBaseInfo.gTwLoginReturn.getUid();
        } else {
            if (TWSDK.getInstance().getUser() != null && !TextUtils.isEmpty(TWSDK.getInstance().getUser().getUserID()))
                uid = TWSDK.getInstance().getUser().getUserID();
        }
        TwHttpUtils.getInstance()
                .postBASE_URL()
                .addDo("kf")
                .addParams("phpsessid", TWSDK.getInstance().getUser() != null ? TWSDK.getInstance().getUser().getToken() : "")
                .addParams("uid", uid)
                .build()
                .execute(new Callback<GetGameCssBean>(GetGameCssBean.class) {
                    @Override
                    protected void onNext(GetGameCssBean getGameCssBean) {
                        initGetGameCss(getGameCssBean);

                    }

                    // On failure the progress layout stays visible, with the error text in place
                    // of the loading label, and the buttons keep their layout visibility.
                    @Override
                    protected void onError(int errorCode, String errorMsg) {
                        ToastUtils.toastShow(getActivity(), errorMsg);
                        mFrameAnim.stop();
                        eltator_tv_contact_customer.setText(errorMsg);
                        eltator_ll_contact_customer.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Each button is hidden when its field is empty or "0". For example, qq_url "0" with a
     * non-empty contactURL hides the QQ button and shows the online one. The field is stored
     * before these checks because the later click handlers read it.
     */
    private void initGetGameCss(GetGameCssBean getGameCssBean_info) {
        mFrameAnim.stop();
        eltator_ll_contact_customer.setVisibility(View.GONE);
        this.getGameCssBean = getGameCssBean_info;
        if (TextUtils.isEmpty(getGameCssBean.getData().getU_qq()) || getGameCssBean.getData().getU_qq().equals("0")) {
            eltator_tv_add_qq_group.setVisibility(View.GONE);
        } else {
            eltator_tv_add_qq_group.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(getGameCssBean.getData().getQq_url()) || getGameCssBean.getData().getQq_url().equals("0")) {
            eltator_tv_add_qq.setVisibility(View.GONE);
        } else {
            eltator_tv_add_qq.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(getGameCssBean.getData().getGzh()) || getGameCssBean.getData().getGzh().equals("0")) {
            eltator_tv_add_wx_gzh.setVisibility(View.GONE);
        } else {
            eltator_tv_add_wx_gzh.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(getGameCssBean.getData().getPhone()) || getGameCssBean.getData().getPhone().equals("0")) {
            eltator_tv_call_phone.setVisibility(View.GONE);
        } else {
            eltator_tv_call_phone.setVisibility(View.VISIBLE);
        }
        ////// 展示在线客服 //////
        if (TextUtils.isEmpty(getGameCssBean.getData().getContactURL()) || getGameCssBean.getData().getContactURL().equals("0")) {
            eltator_tvcontact_online.setVisibility(View.GONE);
        } else {
            eltator_tvcontact_online.setVisibility(View.VISIBLE);
        }
        // This runs after the visibility is set. It uses the state-loss dismiss because it can run
        // from the network callback after the Activity has saved its state.
        if (auto_open_online == 1) {
            addQQ();
            dismissAllowingStateLoss();
        }
    }

    /**
     * After reporting 570, an empty or "0" qq_url goes straight to the web page. Otherwise the URI
     * is opened with ACTION_VIEW. When nothing can open it, startActivity throws; the catch
     * records the failure with Boom.endEvent and falls back to the web page. Event 580 is reported
     * only after a successful start that has a matching activity.
     */
    private void addQQ() {
        LogReportUtils.getDefault().onIntervalReport("570");
        try {
            if (TextUtils.isEmpty(getGameCssBean.getData().getQq_url()) || "0".equals(getGameCssBean.getData().getQq_url())) {
                openContactOline();
            } else {
                String qqUrl = getGameCssBean.getData().getQq_url();
                Log.i("eltator", "qqUrl is " + qqUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qqUrl));
                startActivity(intent);
                PackageManager packageManager = getActivity().getPackageManager();
                List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
                if (list != null && list.size() > 0) {
                    LogReportUtils.getDefault().onIntervalReport("580");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Boom.endEvent("kf", false, TwUtils.getExceptionText(e));
            openContactOline();
        }
    }

    /**
     * Only a null bean, null data or null contactURL stops this, and it returns silently. The page
     * opens through mContext with the URL and an "action" extra of "620".
     */
    private void openContactOline() {
        LogReportUtils.getDefault().onIntervalReport("610");
        if (getGameCssBean == null || getGameCssBean.getData() == null || getGameCssBean.getData().getContactURL() == null) {
            return;
        }
        String contact_online = getGameCssBean.getData().getContactURL();
        Log.i("eltator", "contact_online is " + contact_online);
        mContext.startActivity(new Intent(mContext, TwCommonWebActivity.class).putExtra("url", contact_online).putExtra("action", "620"));
    }

    /**
     * This does nothing when no data has loaded yet. Event 590 was already reported by onClick
     * before this call.
     */
    private void initQqGroup() {
        try {
            if (getGameCssBean == null) {
                return;
            }
            // A missing or empty pyq opens u_qq directly as a URI. Otherwise pyq is appended as the k
            // parameter of a QQ group QR deep link. An exception in either branch, including a
            // missing QQ app, ends in the toast.
            if (TextUtils.isEmpty(getGameCssBean.getData().getPyq())) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(getGameCssBean.getData().getU_qq()));
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + getGameCssBean.getData().getPyq()));
                startActivity(intent);
            }
        } catch (Exception e) {
            ToastUtils.toastShow(getActivity(), "未安装手Q或安装的版本不支持");
        }
    }

    /**
     * The gzh value goes to the clipboard under the label "gzh" before the dialog is shown, so it
     * stays copied even if showing fails. The catch covers both the clipboard step and the show
     * step and answers with the toast.
     */
    private void initWXGzh() {
        try {
            ClipboardManager manager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("gzh", getGameCssBean.getData().getGzh());
            manager.setPrimaryClip(clipData);
            // This uses the shared confirm dialog, so any title, left button text or one-button
            // settings left by an earlier caller still apply here. The dialog cannot be cancelled
            // by back or outside taps.
            TwCommomDialog.getDefault().setContent("微信公众号已复制到剪切板，请打开微信添加好友，点击“公众号”粘贴搜索")
                    .setTextSize(14)
                    .setDiaCancelable(false)
                    .setRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The explicit launcher intent is used only after an installed check.
                            // Success dismisses the shared dialog, while a missing app shows a
                            // toast and keeps the dialog open. No left listener is set here, so
                            // the left button dismisses unless an earlier caller set one that was
                            // not yet cleared.
                            if (CommonFunctionUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {
                                Intent intent = new Intent();
                                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setComponent(cmp);
                                startActivity(intent);
                                TwCommomDialog.getDefault().dismissAllowingStateLoss();
                            } else {
                                ToastUtils.toastShow(getActivity(), "您的手机没有安装微信");
                            }
                        }
                    }).show(mContext.getFragmentManager(), "gzh");
        } catch (Exception e) {
            ToastUtils.toastShow(mContext, "未安装微信或安装的版本不支持");
        }
    }
}

/*
 * Builds the user-center dialog and routes each tapped entry to a sub-dialog, a web activity or a
 * logout. initView binds views by resource name and hides entries based on manifest metadata and
 * cached preferences, then initData fetches the server "kf" config. The fetched config is kept in
 * getGameCssBean, read later by onClick for site and forum addresses, and handed to the
 * customer-service dialog; until it arrives, clicks fall back to fixed addresses. EventBus
 * registration spans initView to onDestroyView. show pauses the floating view and onDismiss
 * resumes it unless a logout path has set isLogOut.
 */
package com.eltator.gamesdk.dialog;

import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hardy.boom.Boom;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.gamesdk.TwAPI;
import com.eltator.gamesdk.TwControlCenter;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.activity.TwDialogWebActivity;
import com.eltator.gamesdk.dialog.callback.LogOutListern;
import com.eltator.gamesdk.floatView.TwFloatViewManager;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.image.ImageLoader;
import com.eltator.gamesdk.net.model.EventInfo;
import com.eltator.gamesdk.net.model.GetGameCssBean;
import com.eltator.gamesdk.net.model.NoticeBean;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.google.gson.Gson;
import com.eltator.internal.module.zxing.IQRScanLoginSuccessListener;
import com.eltator.internal.module.zxing.ZxingManager;
import com.eltator.logreport.LogReportUtils;
import com.eltator.mobile.eventbus.AccountUpgradeEvent;
import com.eltator.mobile.eventbus.ChangePasswordEvent;
import com.eltator.mobile.eventbus.RedPointShowEvent;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 用户中心自定义弹出框
 */
public class TwUserCenterDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Its visibility is decided by the "kf" response: shown only when scanSwitch equals 1 and
     * hidden for any other value, so the layout default applies until the response arrives.
     */
    private Button eltator_btn_scan_qr;
    private Button eltator_btn_pay_record;
    /**
     * Opens TwAccountDialog, whose logout callback sets isLogOut before closing this dialog.
     */
    private TextView eltator_tv_account;
    private TextView eltator_tv_official_website;
    private TextView eltator_tv_gift_bag;
    /**
     * Relabelled and rerouted to TwAgreeDialog when the "user_guidance" preference is true;
     * otherwise it opens the notice dialog.
     */
    private TextView eltator_tv_announcement;
    private TextView eltator_tv_forum;
    /**
     * 用户名称
     */
    private TextView eltator_tv_user_account;
    /**
     * 客服
     */
    private TextView eltator_tv_customer_service;
    private ImageView eltator_iv_close_dia;
    /**
     * Made visible by initRedPoint when at least one notice is unread, hidden when none are.
     */
    private ImageView eltator_iv_red_dot;
    /**
     * 用户中心标志，可按配置隐藏
     */
    private ImageView eltator_user_center_logo;
    /**
     * Stays null when the layout has no such id, which is why onClick tests it for null before
     * comparing.
     */
    private GifImageView eltator_gif_hongbao;
    /**
     * 红包地址
     */
    private String eventAddress;
    /**
     * Null until the "kf" request succeeds; every reader checks for null and either falls back or
     * passes it on as is.
     */
    private GetGameCssBean getGameCssBean;

    /**
     * 防止切换账号 悬浮窗显示
     */
    private boolean isLogOut = false;

    @Override
    public String getLayoutId() {
        return "eltator_dialog_user_center";
    }

    @Override
    public void initView(View rootView) {
        // Must happen before any event arrives, so that the onEvent methods below can close the
        // dialog or refresh the red dot; it is undone in onDestroyView.
        EventBus.getDefault().register(this);
        // Each view is found through the id TwUtils.addRInfo returns for a resource type and name,
        // not through generated constants.
        eltator_user_center_logo = (ImageView) rootView.findViewById(TwUtils.addRInfo("id", "eltator_user_center_logo"));
        //判断美术是否要隐藏
        boolean h5IsHideEltator = TWHttpUtils.getBooleanFromMateData(mContext, "H5GAME_ISHIDETANWAN");
        // With the metadata flag set, the logo is hidden here, and the forum and official-site
        // entries are hidden a few lines below.
        if (h5IsHideEltator) {
            eltator_user_center_logo.setVisibility(View.GONE);
        }
        eltator_btn_scan_qr = (Button) rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_scan_qr"));
        eltator_btn_scan_qr.setOnClickListener(this);
        eltator_btn_pay_record = (Button) rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_pay_record"));
        eltator_btn_pay_record.setOnClickListener(this);
        eltator_tv_account = (TextView) rootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_account"));
        eltator_tv_account.setOnClickListener(this);
        eltator_tv_official_website = (TextView) rootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_official_website"));
        eltator_tv_official_website.setOnClickListener(this);
        eltator_tv_gift_bag = (TextView) rootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_gift_bag"));
        eltator_tv_gift_bag.setOnClickListener(this);
        eltator_tv_announcement = (TextView) rootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_announcement"));
        eltator_tv_announcement.setOnClickListener(this);
        // The stored value is cast to Boolean with false as the default; the result also chooses
        // the announcement branch in onClick.
        game_action_is_agree = (Boolean) SPUtils.get(getActivity(), "user_guidance", false);
        if (game_action_is_agree){
            eltator_tv_announcement.setText("协议");
        }
        eltator_tv_forum = (TextView) rootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_forum"));
        eltator_tv_forum.setOnClickListener(this);
        if (h5IsHideEltator) {
            eltator_tv_forum.setVisibility(View.GONE);
            eltator_tv_official_website.setVisibility(View.GONE);
        }

        eltator_tv_user_account = (TextView) rootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_user_account"));
        eltator_tv_customer_service = (TextView) rootView.findViewById(TwUtils.addRInfo("id", "eltator_tv_customer_service"));
        eltator_tv_customer_service.setOnClickListener(this);
        eltator_iv_close_dia = (ImageView) rootView.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(this);
        eltator_iv_red_dot = (ImageView) rootView.findViewById(TwUtils.addRInfo("id", "eltator_iv_red_dot"));

        // The account label comes from TwControlCenter and is not refreshed while the dialog is
        // open.
        eltator_tv_user_account.setText(TwControlCenter.getInstance().getAccount());
        // The red-packet view is optional in the layout; a non-positive id means it is absent,
        // eltator_gif_hongbao stays null, and the click handler checks for that.
        int hongBaoRid = TwUtils.addRInfo(getActivity(), "id", "eltator_gif_hongbao");
        // Cached event JSON is parsed once and shared by the red-packet block and the game-URL
        // block below; the result may be null, so every nested getter is checked before use.
        EventInfo eventInfo = new Gson().fromJson(String.valueOf(SPUtils.get(mContext, "event_info", "")), EventInfo.class);
        if (hongBaoRid > 0) {
            eltator_gif_hongbao = (GifImageView) rootView.findViewById(hongBaoRid);
            eltator_gif_hongbao.setVisibility(View.VISIBLE);
            eltator_gif_hongbao.setOnClickListener(this);
            // The red packet stays visible only when an event exists and its status is true; in
            // every other case it is hidden.
            if (eventInfo != null && eventInfo.getData() != null && eventInfo.getData().getEvent() != null && eventInfo.getData().getEvent().isStatus()) {
                EventInfo.Event event = eventInfo.getData().getEvent();
                // GIF icons are read from the image disk cache, keyed by the md5 of the icon URL;
                // if that file is not there yet, no drawable is set. Any other format goes through
                // loadImage.
                if (event.getIcon().endsWith(".gif")) {
                    eltator_gif_hongbao.setFreezesAnimation(true);
                    File diskCacheDir = ImageLoader.getInstance().getDiskCacheDir(getActivity(), ImageLoader.getInstance().md5(event.getIcon()));
                    if (diskCacheDir != null && diskCacheDir.exists()) {
                        try {
                            // An unreadable or corrupt cache file raises IOException, which is
                            // printed and leaves the icon unset.
                            GifDrawable gifDrawable = new GifDrawable(diskCacheDir);
                            eltator_gif_hongbao.setImageDrawable(gifDrawable);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ImageLoader.getInstance().loadImage(event.getIcon(), eltator_gif_hongbao, true);
                }


                // Read by the red-packet click; when empty, the click uses a fixed fallback
                // address.
                eventAddress = event.getAddress();
            } else {
                eltator_gif_hongbao.setVisibility(View.GONE);
            }
        }


        // Empty game or download URLs in the cached event hide the forum and official-site entries
        // before the server config arrives.
        if (eventInfo != null && eventInfo.getData() != null && eventInfo.getData().getGame() != null) {
            game = eventInfo.getData().getGame();
            if (TextUtils.isEmpty(game.getGameUrl()))
                eltator_tv_forum.setVisibility(View.GONE);
            if (TextUtils.isEmpty(game.getDownloadUrl()))
                eltator_tv_official_website.setVisibility(View.GONE);
        }
        // May log out and dismiss the dialog when the login data is missing, so it runs after all
        // views are bound.
        initData();
        addViewInflateFinishReport(rootView, new String[]{"160"});
    }

    /**
     * Set only in initView from the cached event info.
     */
    EventInfo.Game game;

    private void doQrScan() {
        // Scanning runs outside this dialog; a QR login success ends the current session.
        ZxingManager.getInstance().startScan(new IQRScanLoginSuccessListener() {
            @Override
            public void onQRLoginSuccess() {
                // Set before dismissing so onDismiss does not resume the floating view during the
                // logout.
                isLogOut = true;
                dismissAllowingStateLoss();
                TwAPI.getInstance().logout(getActivity());
            }
        });
    }

    /**
     * 获取游戏配置 社区等
     */
    private void initData() {
        // A missing login or an empty uid stops here with a toast, a logout and a dismiss; no
        // request is sent.
        if (TwBaseInfo.gTwLoginReturn == null || TwBaseInfo.gTwLoginReturn.getUid().isEmpty()) {
            ToastUtils.toastShow(getActivity(), "登录数据异常，请重新登录~");
            TwAPI.getInstance().logout(getActivity());
            dismissAllowingStateLoss();
            return;
        }

        // Posts action "kf" with the session token and uid. The callback writes to this dialog's
        // views, so it relies on them still being bound when the response arrives.
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("kf")
                .addParams("phpsessid", TWSDK.getInstance().getUser().getToken())
                .addParams("uid", TwBaseInfo.gTwLoginReturn.getUid())
                .build()
                .execute(new Callback<GetGameCssBean>(GetGameCssBean.class) {

                    @Override
                    protected void onError(int code, String msg) {
                        ToastUtils.toastLongShow(mContext, msg);
                    }

                    @Override
                    protected void onNext(GetGameCssBean bean) {
                        // Kept for onClick and for the customer-service dialog arguments.
                        getGameCssBean = bean;

                        if (getGameCssBean != null && getGameCssBean.getData().getGame_circle() != null) {
                            // The literal "hidden" in download_url hides the entry; any other
                            // non-empty value is used as the site address when the entry is
                            // clicked.
                            if (!TextUtils.isEmpty(getGameCssBean.getData().getGame_circle().getDownload_url()) && getGameCssBean.getData().getGame_circle().getDownload_url().equals("hidden")) {
                                eltator_tv_official_website.setVisibility(View.GONE);
                            }
                        }
                        if (getGameCssBean != null && getGameCssBean.getData().getGame_circle() != null) {
                            // Same rule for game_url and the forum entry.
                            if (!TextUtils.isEmpty(getGameCssBean.getData().getGame_circle().getGame_url()) && getGameCssBean.getData().getGame_circle().getGame_url().equals("hidden")) {
                                eltator_tv_forum.setVisibility(View.GONE);
                            }
                        }
                        // For example, scanSwitch 0 hides the button, and 1 shows it.
                        eltator_btn_scan_qr.setVisibility(getGameCssBean != null && bean.getData().getScanSwitch() == 1 ? View.VISIBLE : View.GONE);

                    }
                });
    }

    /**
     * Located by the EventBus onEvent naming convention. An account upgrade closes the dialog, and
     * dismissAllowingStateLoss lets this happen even after state is saved.
     */
    public void onEvent(AccountUpgradeEvent event) {
        dismissAllowingStateLoss();

    }

    /**
     * A password change closes the dialog the same way.
     */
    public void onEvent(ChangePasswordEvent event) {
        dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {
        // Branches compare view identity; most of them report a fixed interval code through
        // LogReportUtils before opening their target.
        if (view == eltator_tv_account) {
            LogReportUtils.getDefault().onIntervalReport("190");
            TwAccountDialog twAccountDialog = new TwAccountDialog();
            twAccountDialog.setLogOutListern(new LogOutListern() {
                // Called by the account dialog on account switch; setting isLogOut keeps the
                // floating view hidden after this dialog closes.
                @Override
                public void logOut() {
                    //切换账号隐藏悬浮窗
                    isLogOut = true;
                    dismiss();
                }
            });
            twAccountDialog.show(getFragmentManager(), "twUserCenterDialog");

        } else if (eltator_tv_gift_bag == view) {
            //礼包
            LogReportUtils.getDefault().onIntervalReport("400");
            TwGiftBagDialog twGiftBagDialog = new TwGiftBagDialog();
            twGiftBagDialog.show(getFragmentManager(), "twGiftBagDialog");
        } else if (eltator_btn_pay_record == view) {
            //支付记录
            LogReportUtils.getDefault().onIntervalReport("170");
            // A null login or bindPhone does nothing. "1" opens the payment records, and any other
            // value shows the bind-phone tip, whose button opens the binding dialog.
            if (TwBaseInfo.gTwLoginReturn != null && TwBaseInfo.gTwLoginReturn.getBindPhone() != null) {
                if (TwBaseInfo.gTwLoginReturn.getBindPhone().equals("1")) {
                    TwPayRecordFrgment twPayRecordFrgment = new TwPayRecordFrgment();
                    twPayRecordFrgment.show(getFragmentManager(), "twNoticeDialog");
                } else {
                    TwShowBindPhoneTipsDialog.getDefault().setContent(TwUtils.getString("eltator_bindphonebeforechangepsd")).setListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TwShowBindPhoneTipsDialog.getDefault().dismiss();
                            TwBindingPhoneDialog twBindingPhoneDialog = new TwBindingPhoneDialog();
                            twBindingPhoneDialog.show(getFragmentManager(), "twBindingPhoneDialog");
                        }
                    }).show(getActivity().getFragmentManager(), "TwShowBindPhoneTipsDialog");
                }
            }
        } else if (view == eltator_tv_announcement) {
            //游戏公告 展示游戏公告弹窗
            if (game_action_is_agree) {
                // In agreement mode the agreement dialog opens without sending a report code.
                TwAgreeDialog twAgreeDialog = new TwAgreeDialog();
                twAgreeDialog.show(getFragmentManager(), "twAgreeDialog");
            } else {
                LogReportUtils.getDefault().onIntervalReport("460");
                TwNoticeDialog twNoticeDialog = new TwNoticeDialog();
                twNoticeDialog.show(getFragmentManager(), "twNoticeDialog");
            }
        } else if (view == eltator_iv_close_dia) {
            //关闭按钮
            dismiss();
        } else if (view == eltator_tv_official_website) {
            //官方网站
            LogReportUtils.getDefault().onIntervalReport("380");
            // The server download_url is used when present; otherwise a fixed site address is
            // used.
            if (getGameCssBean != null && getGameCssBean.getData().getGame_circle() != null && !TextUtils.isEmpty(getGameCssBean.getData().getGame_circle().getDownload_url())) {
                startWeb("星河手游", getGameCssBean.getData().getGame_circle().getDownload_url(), "390");
            } else {
                startWeb("星河手游", "http://m.gamesite.example/wap/", "390");
            }
        } else if (view == eltator_tv_customer_service) {
            //客服中心 联系客服弹窗
            LogReportUtils.getDefault().onIntervalReport("530");
            TwContactCustomerServicesDialog twContactCustomerServicesDialog = new TwContactCustomerServicesDialog();
            Bundle bundle = new Bundle();
            // May put null when the "kf" response has not arrived; the customer-service dialog
            // receives whatever is stored.
            bundle.putSerializable("GETGAMECSSBEAN", getGameCssBean);
            twContactCustomerServicesDialog.setArguments(bundle);

            if (!twContactCustomerServicesDialog.isAdded() && !twContactCustomerServicesDialog.isVisible() && !twContactCustomerServicesDialog.isRemoving()) {
                // Added to the activity's fragment manager under a tag, and committed allowing
                // state loss so a click after state save does not throw.
                getActivity().getFragmentManager().beginTransaction().add(twContactCustomerServicesDialog, "logindialog").commitAllowingStateLoss();
            }
        } else if (view == eltator_tv_forum) {
            //游戏圈 跳转到游戏社区
            LogReportUtils.getDefault().onIntervalReport("510");
            // When the server game_url is missing, initData is reissued to refetch the config
            // while a fixed forum address opens immediately.
            if (getGameCssBean != null && getGameCssBean.getData().getGame_circle() != null && !TextUtils.isEmpty(getGameCssBean.getData().getGame_circle().getGame_url())) {
                startWeb("游戏圈", getGameCssBean.getData().getGame_circle().getGame_url(), "520");
            } else {
                initData();
                startWeb("星河论坛", "https://m.gamesite.example/club/", "520");
            }
        } else if (eltator_gif_hongbao != null && view == eltator_gif_hongbao) {
            //红包入口要在登录成功进入游戏后才可用，否则提示先进入游戏
            String data = (String) SPUtils.get(mContext, "game_usr_info", "");
            // The red packet needs "game_usr_info" saved in preferences; while it is empty, the
            // user is told to enter the game first.
            if (TextUtils.isEmpty(data)) {
                ToastUtils.toastLongShow(mContext, "请先进入游戏");
                return;
            }
            // The cached event address wins; an empty one falls back to a fixed promotion page.
            String address = TextUtils.isEmpty(eventAddress) ? "http://hd.promo.example/huodong/gycq/2020cjhb4/index.html" : eventAddress;
            startDialogWeb("领红包", address, "390");
            Boom.endEvent("hongbao", true, "点击领红包");
        } else if (eltator_btn_scan_qr == view) {
            doQrScan();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initView so the destroyed view no longer receives events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 游戏公告红点
     */
    public void onEvent(RedPointShowEvent event) {
        // Only a read value of "0" triggers a refresh; any other value leaves the dot unchanged.
        if (event.getRead().equals("0")) {
            initRedPoint();
        }
    }

    /**
     * 显示游戏公告的小红点圆
     */
    private void initRedPoint() {
        // Fetches notices with action "get_gg", type "1" and the login name; errors are ignored
        // and leave the dot as it was.
        TwHttpUtils.getInstance().postBASE_URL()
                .addDo("get_gg")
                .addParams("type", "1")
                .addParams("uname", TwBaseInfo.gTwLoginReturn.getUname())
                .build()
                .execute(new Callback<NoticeBean>(NoticeBean.class) {

                    @Override
                    protected void onError(int code, String msg) {
                    }

                    @Override
                    protected void onNext(NoticeBean bean) {
                        // 红点显示 ，只要有一个未读就显示，都已读就不显示。
                        for (int i = 0; i < bean.getData().size(); i++) {
                            // The first notice with read == 0 shows the dot and returns. For
                            // example, reads [1, 0, 1] show it at index 1, while an empty list or
                            // all-read notices fall through to GONE.
                            if (bean.getData().get(i).getRead() == 0) {
                                eltator_iv_red_dot.setVisibility(View.VISIBLE);
                                return;
                            }

                        }
                        eltator_iv_red_dot.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }



    private void startWeb(String title, String url, String logType) {
        // Opens the full-screen web activity with the URL and the log code as "action", under
        // request code 333, which startDialogWeb also uses.
        mContext.startActivityForResult(new Intent(mContext, TwCommonWebActivity.class)
                .putExtra("url", url)
                .putExtra("action", logType), 333);
    }

    private void startDialogWeb(String title, String url, String logType) {
        // Same extras and request code as startWeb, but opens the dialog-style web activity.
        mContext.startActivityForResult(new Intent(mContext, TwDialogWebActivity.class)
                .putExtra("url", url)
                .putExtra("action", logType), 333);
    }

    private void startWeb(String title, String url) {
        // Starts the web activity without a result and without an "action" code.
        mContext.startActivity(new Intent(mContext, TwCommonWebActivity.class)
                .putExtra("url", url));
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // The floating view is paused for as long as the dialog is shown; onDismiss resumes it.
        TwFloatViewManager.getInstance().onPause();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Logout paths (QR login, account switch) set isLogOut so the floating view stays paused,
        // e.g. after a QR login the dismiss does not bring it back.
        if (!isLogOut) {
            TwFloatViewManager.getInstance().onResume();
        }
    }
    /**
     * Set from the "user_guidance" preference in initView and read by the announcement click.
     */
    boolean game_action_is_agree;
}

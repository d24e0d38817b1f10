/*
 * Shows a payment dialog for one order and runs it to a single result that is reported through
 * TWSDK.onResult: 10 with "pay success", 11 with a failure message or "pay fail", or 33 with "pay
 * cancel". initView fills the summary from TWPayParams, and each click on a payment row first
 * saves the order locally and then asks the pay server for a web page, an app payment string or a
 * QR code. Web pages come back through onActivityResult, and app payments come back as a
 * PayResultEvent. Both then query the order status once. A QR code starts a CountDownTimer that
 * keeps querying until the order is paid or two minutes pass. The fields isQr, payChannel,
 * isPollEnd and countDownTimer carry state between these callbacks.
 */
package com.eltator.gamesdk.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hardy.boom.Boom;
import com.hardy.logger.Logger;
import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.order.ExtensionBean;
import com.eltator.game.sdk.sql.dao.Order;
import com.eltator.game.sdk.sql.utils.OrderDbUtils;
import com.eltator.gamesdk.activity.TwWebReActivity;
import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.image.ImageLoader;
import com.eltator.gamesdk.net.model.AlipayOrderResult;
import com.eltator.gamesdk.net.model.CommenHttpResult;
import com.eltator.gamesdk.net.model.NoticeBean;
import com.eltator.gamesdk.net.model.PayOrderParam;
import com.eltator.gamesdk.net.model.PayWayWrapper;
import com.eltator.gamesdk.net.model.RechargeWebJavaBean;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.net.utilss.MD5;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.Constants;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;
import com.eltator.gamesdk.widget.view.TwControlAllPay;
import com.eltator.logreport.LogReportUtils;
import com.eltator.mobile.eventbus.PayResultEvent;
import de.greenrobot.event.EventBus;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment dialog that is its own click listener and, while it is registered on EventBus, receives
 * PayResultEvent through onEventMainThread.
 */
public class TwPayDialog extends BaseDialogFragment implements View.OnClickListener {


    private static final String TAG = "TwPayDialog->%s";
    private LinearLayout eltator_ll_price;
    private LinearLayout eltator_ll_roleinfo;
    private ImageView eltator_iv_close_dia;
    private TextView eltator_tv_service_name;
    private TextView eltator_tv_game_name;
    private TextView eltator_tv_price;
    private TextView eltator_tv_game_hint;
    private ImageView eltator_iv_pay_notify;
    private LinearLayout eltator_ll_wxpay;
    private LinearLayout eltator_ll_zfbpay;
    private LinearLayout eltator_ll_yhkpay;
    private LinearLayout eltator_ll_qr;
    private LinearLayout eltator_ll_pay_select;
    private TextView eltator_tv_select_qr;
    private ImageView eltator_iv_qr;
    private LinearLayout eltator_ll_pay;

    /**
     * Order being paid. setParams can supply it; otherwise initView, getOrderResult and
     * setCheckout fall back to TwConnectSDK's params. The fallback only runs while the field is
     * null.
     */
    private TWPayParams mPayParams;


    private LinearLayout eltator_ll_notify;
    /**
     * Channel tag set in onClick ("wx", "zfb" or "yhk") before the pay method runs, so saveOrder,
     * the status query and setCheckout all see the chosen channel. It stays empty until the first
     * click.
     */
    private String payChannel = "";
    /**
     * Frame animation loaded in initView. The notice request started just after it may start the
     * animation once it returns data.
     */
    private AnimationDrawable mFrameAnim;
    private TextView eltator_tv_notify_paomadeng;
    /**
     * 是否是扫码支付
     */
    private boolean isQr = false;
    private TextView eltator_tv_price_discount;

    /**
     * Must be called before the dialog is shown to take effect, because initView reads the field
     * only when the view is built.
     */
    public void setParams(TWPayParams payParams) {
        mPayParams = payParams;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_pay";
    }

    @Override
    public void initView(View view) {
        // With no params from either source there is nothing to pay, so the dialog closes before
        // any listener, EventBus registration or request is set up.
        if (mPayParams == null) {
            mPayParams = TwConnectSDK.getInstance().getPayParams();
            if (mPayParams == null) {
                Logger.e(TAG, "mPayParams is null");
                dismissAllowingStateLoss();
                return;
            }
        }

        // Clears the global pay-callback flag at the start of every dialog.
        Constants.ISPAYCALLBACK = false;
        // Back cancels the payment with code 33 and closes the dialog. Menu is consumed so it does
        // nothing. Every other key falls through to default handling.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Log.i("eltator", "onkeydown");
                TWSDK.getInstance().onResult(33, "pay cancel");
                dismissAllowingStateLoss();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                return true;
            } else {
                return false;
            }
        });
        // Paired with the unregister in onDestroyView. Without it, onEventMainThread would never
        // receive PayResultEvent.
        EventBus.getDefault().register(this);
        getDialog().setCanceledOnTouchOutside(false);

        eltator_ll_notify = (LinearLayout) view.findViewById(TwUtils.addRInfo("id", "eltator_ll_notify"));
        eltator_ll_notify.setVisibility(View.INVISIBLE);
        eltator_tv_notify_paomadeng = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_notify"));

        eltator_iv_pay_notify = (ImageView) view.findViewById(TwUtils.addRInfo("id", "eltator_iv_pay_notify"));

        eltator_ll_price = (LinearLayout) view.findViewById(TwUtils.addRInfo("id", "eltator_ll_price"));
        eltator_ll_roleinfo = (LinearLayout) view.findViewById(TwUtils.addRInfo("id", "eltator_ll_roleinfo"));
        eltator_ll_pay_select = (LinearLayout) view.findViewById(TwUtils.addRInfo("id", "eltator_ll_pay_select"));
        eltator_ll_pay = (LinearLayout) view.findViewById(TwUtils.addRInfo("id", "eltator_ll_pay"));
        eltator_ll_qr = (LinearLayout) view.findViewById(TwUtils.addRInfo("id", "eltator_ll_qr"));
        eltator_tv_select_qr = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_select_qr"));
        eltator_iv_qr = (ImageView) view.findViewById(TwUtils.addRInfo("id", "eltator_iv_qr"));

        // The drawable is cast to AnimationDrawable, so the named resource has to be a frame
        // animation or this line throws ClassCastException.
        mFrameAnim = (AnimationDrawable) getResources().getDrawable(TwUtils.addRInfo("drawable", "eltator_pay_notify_anim"));
        setNotifyPaomadeng();

        eltator_iv_close_dia = (ImageView) view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(this);
        eltator_tv_service_name = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_service_name"));
        eltator_tv_service_name.setOnClickListener(this);
        eltator_tv_game_name = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_game_name"));
        eltator_tv_price = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_price"));
        eltator_tv_game_hint = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_game_hint"));
        eltator_ll_wxpay = (LinearLayout) view.findViewById(TwUtils.addRInfo("id", "eltator_ll_wxpay"));
        eltator_ll_wxpay.setOnClickListener(this);
        eltator_ll_zfbpay = (LinearLayout) view.findViewById(TwUtils.addRInfo("id", "eltator_ll_zfbpay"));
        eltator_ll_zfbpay.setOnClickListener(this);
        eltator_ll_yhkpay = (LinearLayout) view.findViewById(TwUtils.addRInfo("id", "eltator_ll_yhkpay"));
        eltator_ll_yhkpay.setOnClickListener(this);

        eltator_tv_price.setText("金额：" + mPayParams.getPrice() + "元");
        eltator_tv_service_name.setText("【" + mPayParams.getServerName() + "】- ");
        eltator_tv_game_hint.setText(mPayParams.getProductDesc());
        eltator_tv_game_name.setText(mPayParams.getRoleName());

        // Only when the global channel id is exactly "1" does the yhk row stay visible and the
        // order get reported through syToutiaoGetOrder. Any other id hides the row and skips that
        // report.
        if (!TwBaseInfo.gChannelId.equals("1")) {
            // 仅渠道 1 显示银行卡支付
            eltator_ll_yhkpay.setVisibility(View.GONE);
        } else {
            syToutiaoGetOrder();
        }


        // The discount view may be absent from the layout, in which case findViewById returns null
        // and the extension texts are never applied.
        eltator_tv_price_discount = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_price_discount"));
        if (eltator_tv_price_discount != null) {
            // When the extension JSON parses, its title, body and description blocks replace the
            // texts set above from the plain params. The role name is hidden once a title block is
            // present.
            ExtensionBean extensionBean = JsonUtils.fromJson(mPayParams.getExtension(), ExtensionBean.class);
            if (extensionBean != null) {
                eltator_tv_price.setText(extensionBean.getBodyBlock());
                eltator_tv_game_hint.setText(extensionBean.getDescBlock());
                eltator_tv_service_name.setText(extensionBean.getTitleBlock());
                if (!TextUtils.isEmpty(extensionBean.getTitleBlock())) {
                    eltator_tv_game_name.setVisibility(View.GONE);
                }
                // Only has_discount == 1 shows the discount label and swaps the price text for the
                // after-discount amount. Any other value hides the label.
                if (extensionBean.getHas_discount() == 1) {
                    eltator_tv_price_discount.setVisibility(View.VISIBLE);
                    eltator_tv_price_discount.setText(extensionBean.getDiscount_label());
                    eltator_tv_price.setText(extensionBean.getAfter_discount_money());
                } else {
                    eltator_tv_price_discount.setVisibility(View.GONE);
                }
            }
        }


        // Inflate report for the purchase screen with id "12". reportPayType later sends id "13"
        // for the chosen method.
        JSONObject properties = new JSONObject();
        try {
            properties.put("SDK_PURCHASE_ID", "12");
            properties.put("ornum", mPayParams.getOrderID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addViewInflateFinishReport(view, true, "SDK_PURCHASE", properties);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizes the window from the activity's display. For example, a 1920x1080 landscape screen
        // gives a 960 px wide dialog, while 1080x1920 portrait gives 864 px. The height wraps its
        // content.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (getDialog() != null && getDialog().getWindow() != null) {
            if (dm.widthPixels > dm.heightPixels) {// 横屏
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.50), WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                getDialog().getWindow().setLayout((int) (dm.widthPixels * 0.80), WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // This global flag is set on every click, including close, and dismissAllowingStateLoss
        // and onDestroyView clear it again.
        Constants.TWPAYDIALOGSHOWING = true;
        // Close reports the same cancel as the back key. Unlike back, it dismisses before
        // reporting.
        if (v == eltator_iv_close_dia) {
            dismissAllowingStateLoss();
            TWSDK.getInstance().onResult(33, "pay cancel");
        }
        if (v == eltator_ll_wxpay) {
            payChannel = "wx";
            weChatPay();
            reportPayType("rolet");
        }

        if (v == eltator_ll_zfbpay) {
            payChannel = "zfb";
            alipay();
            reportPayType("roleo");
        }

        // The yhk row has no reportPayType call, unlike the other two rows.
        if (v == eltator_ll_yhkpay) {
            payChannel = "yhk";
            unPay(new TwControlAllPay(getActivity()));
        }
    }

    /**
     * Default poll is 2 * 60 * 1000 = 120000 ms in total and 5 * 1000 = 5000 ms between ticks,
     * with no loading dialog. That is about 24 status queries plus the final one in onFinish.
     */
    private void startPoll() {
        startPoll(2 * 60 * 1000, 5 * 1000, false);
    }

    /**
     * Current poll timer. It is replaced by each startPoll and cancelled and nulled by
     * dismissAllowingStateLoss, so polling stops once the dialog closes.
     */
    CountDownTimer countDownTimer;

    /**
     * @param countDownTime 轮询总时间
     * @param internalTime  轮询间隔时间
     */
    private void startPoll(long countDownTime, long internalTime, final boolean isShowDialog) {
        // Cancelling any earlier timer keeps a second QR request from leaving two pollers querying
        // the same order.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(countDownTime, internalTime) {

            // Each tick sends one status request; the timer does not wait for the previous
            // response.
            @Override
            public void onTick(long millisUntilFinished) {
                getOrderResult(isShowDialog);
            }

            /**
             * 计时完毕时触发
             */
            @Override
            public void onFinish() {
                // Marks the last query, so its onError finally reports a failure instead of being
                // ignored as QR ticks are.
                isPollEnd = true;
                getOrderResult(isShowDialog);
            }
        };
        countDownTimer.start();
    }

    /**
     * False while QR polling is still in progress. qRPay resets it and onFinish sets it, and
     * getOrderResult's onError reads it.
     */
    private boolean isPollEnd;

    /**
     * Asks the server whether the order is paid. A success response ends the dialog as paid. An
     * error ends it as failed unless a QR poll is still running, in which case the error is
     * ignored so later ticks can retry.
     */
    private void getOrderResult(boolean isShow) {
        if (isShow)
            TwLoadingDialog.showDialogForLoading(mContext, "支付结果查询中", true);
        // The request sign is MD5(appKey + timestamp), and the same millisecond timestamp is sent
        // as the request time so the server can rebuild the sign.
        long timestamp = System.currentTimeMillis();
        String sign = MD5.getMD5String(TwBaseInfo.gAppKey + timestamp);
        // The params are fetched again because this may run from a timer or callback after
        // setParams was never called.
        if (mPayParams == null) {
            mPayParams = TwConnectSDK.getInstance().getPayParams();
        }
        String orderId = mPayParams.getOrderID();
        Map<String, Object> params = new ArrayMap<>();
        params.put("paymentChannel", payChannel);
        // JSON of the pay params built with the current paymentChannel. onError hands it to the
        // background worker so the order can still be checked after the dialog is gone.
        String payParamsJson = mPayParams.toJson(params);
        String mKey = "YOUR_PAY_QUERY_KEY";
        // flag = MD5(MD5(timestamp + key) + key). For example, with timestamp 1000 the inner hash
        // covers "1000" followed by the key, and the outer hash covers that hex digest followed by
        // the key again.
        String mFlag = MD5.getMD5String(MD5.getMD5String(timestamp + mKey) + mKey);
        TwHttpUtils.getInstance().post().url(BaseService.ORDER_RESULT_CHECK).addDo("Payquery").overWriteSign(sign).overWriteTime(timestamp + "")
                .addParams("orderid", orderId).addParams("flag", mFlag).addParams("key", mKey)
                .build().execute(new CallBackAdapter<CommenHttpResult>(CommenHttpResult.class) {
            @Override
            protected void onError(int code, String msg) {
                // Outside QR mode, one error is final. In QR mode only the error from the onFinish
                // query counts. The worker is given the order's hash code and a 5000 ms delay, and
                // then the dialog reports code 11 and closes.
                if (isPollEnd || !isQr) {
                    TwConnectSDK.getInstance().getTwWorker().
                            checkOrderResult(orderId.hashCode(), payParamsJson, 5 * 1000L);
                    TwLoadingDialog.cancelDialogForLoading();
                    TWSDK.getInstance().onResult(11, msg);
                    dismissAllowingStateLoss();
                }
            }

            @Override
            protected void onNext(CommenHttpResult commenHttpBean) {
                // Any successful status response counts as paid. The dialog toasts the server
                // message, reports the checkout and code 10, closes, and may then offer phone
                // binding.
                TwLoadingDialog.cancelDialogForLoading();
                ToastUtils.toastShow(mContext, commenHttpBean.getMsg());
                setCheckout(true);
                TWSDK.getInstance().onResult(10, "pay success");
                dismissAllowingStateLoss();
                bindPhone();
            }
        });
    }

    /**
     * Clears any loading dialog already showing, then runs one status query with a fresh
     * "querying" loading dialog.
     */
    private void getOrderResultDelayed() {
        TwLoadingDialog.cancelDialogForLoading();
        getOrderResult(true);

    }

    /**
     * Handles the result of an app or SDK payment, delivered on the main thread through EventBus.
     */
    public void onEventMainThread(PayResultEvent event) {
        Log.i("eltator", "onEventMainThread");

        String msg = "";
        // Code 10 records a successful checkout and closes. The toast below then shows the success
        // text.
        if (event.getPayCode() == 10) {
            msg = "支付成功";
            setCheckout(true);
            dismissAllowingStateLoss();

        } else if (event.getPayCode() == 11) {
            // Code 11 is not treated as final. It triggers one status query, and that query
            // decides the outcome, so neither the toast nor the dismiss below runs for it.
            getOrderResultDelayed();
            return;
        } else if (event.getPayCode() == 33) {
            msg = "支付取消";
            Boom.put("pay", "reason", "支付取消");
        }
        // Checked separately, so for a PAYRESULTEND code the event's own message replaces whatever
        // text the branches above picked.
        if (event.getPayCode() == Constants.PAYRESULTEND) {
            msg = event.getMsg();
        }
        // Every code except 11 reaches this toast and dismiss. Codes the branches don't match
        // toast an empty string.
        ToastUtils.toastShow(mContext, msg);

        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here balances the register in initView, so a destroyed dialog no longer
        // receives pay events.
        EventBus.getDefault().unregister(this);
        Constants.TWPAYDIALOGSHOWING = false;
    }

    /**
     * 记录充值统计信息
     *
     * @param type 充值方式
     */
    private void reportPayType(String type) {
        // The method tag is sent under the "gameroleid" key, together with the order number and
        // event id "13".
        JSONObject properties = new JSONObject();
        try {
            properties.put("SDK_PURCHASE_ID", "13");
            properties.put("ornum", mPayParams.getOrderID());
            properties.put("gameroleid", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogReportUtils.getDefault().onReport("SDK_PURCHASE", properties);
    }

    /**
     * 支付宝支付，未安装支付宝时改用扫码支付
     */
    private void alipay() {
        // The order is saved before any network call, so it exists locally even if the dialog
        // closes midway.
        saveOrder();
        Boom.put("pay", "type", "alipay");
        // If the package checked here is missing, isQr is set to true and the payment switches to
        // a QR code fetched with the "scanA" action. isQr is never reset, so later clicks in this
        // dialog stay in QR mode.
        if (!CommonFunctionUtils.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone")) {
            ToastUtils.toastShow(getActivity(), "您的手机没有安装支付宝");
            Boom.put("pay", "boom_message", "您的手机没有安装支付宝").status(false).endEvent();
            isQr = true;
        }
        // With the app installed, callPayWay asks the server which flow to use.
        if (!isQr) {
            callPayWay();
        } else {
            webAlipay("scanA");
        }
    }

    private void saveOrder() {
        String payParams = JsonUtils.toJson(mPayParams);
        try {
            JSONObject jsonObject = new JSONObject(payParams);
            jsonObject.put("paymentChannel", payChannel);
            payParams = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Order order = new Order();
        order.setOrderId(mPayParams.getOrderID());
        order.setPayParams(payParams);
        OrderDbUtils.getDefault().saveOrderInfo(getActivity(), order);
    }

    /**
     * Asks the server for the pay way of "alipay". An error, a missing pay way or a null payDo
     * falls back to the web flow. "w_a" also goes to the web flow. Any other payDo is used as the
     * action for the SDK flow.
     */
    private void callPayWay() {
        TwHttpUtils.getInstance().postBASE_URL().addDo("pChange").addParams("pay_way", "alipay").isShowprogressDia(true, getActivity()).build()
                .execute(new CallBackAdapter<PayWayWrapper>(PayWayWrapper.class) {
                    @Override
                    protected void onError(int code, String msg) {
                        // Each callback checks for a null activity, so a response that arrives
                        // after the dialog has detached is dropped.
                        if (getActivity() != null) {
                            webAlipay(null);
                        }
                    }

                    @Override
                    protected void onNext(PayWayWrapper wrapper) {
                        if (getActivity() != null) {
                            if (wrapper.getPayWay() == null || wrapper.getPayWay().getPayDo() == null) {
                                webAlipay(null);
                            } else {
                                String payDo = wrapper.getPayWay().getPayDo();
                                if (payDo.equals("w_a")) {
                                    webAlipay(payDo);
                                } else {
                                    sdkAlipay(payDo);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Requests a payment for this order using payDo as the server action; an empty or null payDo
     * becomes "w_a". The same request serves the web page and the QR code, depending on isQr.
     */
    private void webAlipay(String payDo) {
        Boom.put("pay", "sub_type", "web");
        if (TextUtils.isEmpty(payDo)) {
            payDo = "w_a";
        }

        TwHttpUtils.getInstance().postBASE_PAY_URL()
                .isShowprogressDia(false, getActivity())
                .addDo(payDo)
                .addParams("serverid", mPayParams.getServerId())
                .addParams("paymoney", mPayParams.getPrice() + "")
                .addParams("username", TWSDK.getInstance().getUser().getUsername())
                .addParams("orderid", mPayParams.getOrderID())
                .build().execute(new CallBackAdapter<RechargeWebJavaBean>(RechargeWebJavaBean.class) {
            @Override
            protected void onError(int code, String msg) {
                payFailDeal(msg);
            }

            @Override
            protected void onNext(RechargeWebJavaBean rechargeWebJavaBean) {
                if (getActivity() != null) {
                    // Outside QR mode, the pay page opens in TwWebReActivity with request code
                    // 123. Its result then comes back to onActivityResult, where result code 123
                    // triggers the status query.
                    if (!isQr) {
                        Intent intent = new Intent(getActivity(), TwWebReActivity.class);
                        intent.putExtra("bg", "alipay");
                        intent.putExtra("pay_url", rechargeWebJavaBean.getPay_url());
                        startActivityForResult(intent, 123);
                    } else {
                        qRPay("AliQr", rechargeWebJavaBean);
                    }
                    Boom.put("pay", "order", rechargeWebJavaBean.toString());
                }
            }
        });
    }

    /**
     * Switches the dialog to QR mode and starts polling. The qrType "wxQr" picks the first scan
     * hint; any other type, such as "AliQr", picks the second.
     */
    private void qRPay(String qrType, RechargeWebJavaBean rechargeWebJavaBean) {
        // Without a QR code URL the dialog only toasts and returns. It stays on the current screen
        // with no polling, and isQr stays true.
        if (TextUtils.isEmpty(rechargeWebJavaBean.getQrcode())) {
            ToastUtils.toastShow(getActivity(), "获取二维码失败，请重试");
            return;
        }
        if (qrType.equals("wxQr")) {
            eltator_tv_select_qr.setText("使用微信扫一扫，快速支付");
        } else {
            eltator_tv_select_qr.setText("使用支付宝扫一扫，快速支付");
        }
        // Hides the method list and the pay area and shows the QR block, so no other method can be
        // clicked while polling runs.
        eltator_ll_pay_select.setVisibility(View.GONE);
        eltator_ll_qr.setVisibility(View.VISIBLE);
        eltator_ll_pay.setVisibility(View.GONE);
        ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(rechargeWebJavaBean.getQrcode(), eltator_iv_qr, true);
        // Reset before polling so that only the new timer's onFinish can make errors final.
        isPollEnd = false;
        startPoll();

    }

    /**
     * SDK flow: gets an order string from the server and passes it to TwControlAllPay.alipay. The
     * result then arrives later as a PayResultEvent. An empty payDo defaults to "aliApp.tw".
     */
    private void sdkAlipay(String payDo) {
        Boom.put("pay", "sub_type", "sdk");
        if (TextUtils.isEmpty(payDo)) {
            payDo = "aliApp.tw";
        }


        // paymoney is sent as the price cast to int, while the other requests append the price
        // value as it is.
        TwHttpUtils.getInstance().postBASE_PAY_URL().addDo(payDo).addParams("serverid", mPayParams.getServerId())
                .addParams("paymoney", (int) mPayParams.getPrice() + "").addParams("username", TWSDK.getInstance().getUser().getUsername()).addParams("orderid", mPayParams.getOrderID()).isShowprogressDia(false, getActivity()).build()
                .execute(new CallBackAdapter<PayOrderParam>(PayOrderParam.class) {
                    @Override
                    protected void onError(int code, String msg) {
                        payFailDeal(msg);
                    }

                    @Override
                    protected void onNext(PayOrderParam bean) {
                        TwLoadingDialog.cancelDialogForLoading();
                        // A response without an order string closes the loading dialog but starts
                        // no payment and reports no result, so the dialog stays open.
                        if (getActivity() != null && bean.getOrderString() != null) {
                            Boom.put("pay", "order", bean.toString());
                            new TwControlAllPay(getActivity()).alipay(bean.getOrderString());
                        }
                    }
                });
    }

    /**
     * Saves the order, then asks for a "unionpay" order. Here the order id goes under the "ext"
     * key instead of "orderid".
     */
    private void unPay(TwControlAllPay payControl) {
        saveOrder();
        TwHttpUtils.getInstance().postBASE_PAY_URL().addDo("unionpay").addParams("serverid", mPayParams.getServerId())
                .addParams("paymoney", mPayParams.getPrice() + "").addParams("username", TWSDK.getInstance().getUser().getUsername()).addParams("ext", mPayParams.getOrderID()).isShowprogressDia(true, getActivity()).build()
                .execute(new CallBackAdapter<AlipayOrderResult>(AlipayOrderResult.class) {
                    @Override
                    protected void onError(int code, String msg) {
                        payFailDeal(msg);
                    }

                    @Override
                    protected void onNext(AlipayOrderResult alipayOrderResult) {
                        Log.i("eltator", "upmpPay");
                        TwLoadingDialog.cancelDialogForLoading();
                        // The order id returned by the server is stored on the same
                        // TwControlAllPay instance that then starts upmpPay, so the two calls must
                        // stay in this order.
                        payControl.setAlipayId(alipayOrderResult.getOrderid());
                        payControl.upmpPay(mContext);
                    }
                });
    }


    /**
     * Shared failure path for every pay request: it closes the loading dialog, shows the message,
     * reports code 11 "pay fail", ends the tracking event as failed and closes the dialog.
     */
    private void payFailDeal(String msg) {
        TwLoadingDialog.cancelDialogForLoading();
        ToastUtils.toastShow(mContext, msg);
        TWSDK.getInstance().onResult(11, "pay fail");
        Boom.put("pay", "boom_message", msg).status(false).endEvent();
        dismissAllowingStateLoss();
    }

    /**
     * 微信支付
     */
    private void weChatPay() {
        // The order is saved before the install check, so it is stored whether the payment goes
        // through the app page or a QR code.
        Boom.put("pay", "type", "wx");
        saveOrder();
        // A missing package ends the tracking event as failed but does not stop the payment. isQr
        // becomes true and webWxPay requests a QR code instead.
        if (!CommonFunctionUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {
            ToastUtils.toastShow(getActivity(), "您的手机没有安装微信");
            Boom.put("pay", "boom_message", "您的手机没有安装微信").status(false).endEvent();
            isQr = true;
            Boom.put("pay", "isQr", "true");
        }
        webWxPay();
    }

    /**
     * Hands the whole pay params to LogReportUtils.onOrderReport. initView calls it only for
     * channel "1".
     */
    private void syToutiaoGetOrder() {
        LogReportUtils.getDefault().onOrderReport(mPayParams);
    }


    private void webWxPay() {
        // The action follows isQr: "scanW" returns a QR code for qRPay("wxQr"), and "w_w" returns
        // a page URL that opens in TwWebReActivity.
        TwHttpUtils.getInstance().postBASE_PAY_URL().addDo((isQr ? "scanW" : "w_w"))
                .addParams("serverid", mPayParams.getServerId())
                .addParams("orderid", mPayParams.getOrderID())
                .addParams("paymoney", mPayParams.getPrice() + "")
                .addParams("username", TWSDK.getInstance().getUser().getUsername()).build()
                .execute(new CallBackAdapter<RechargeWebJavaBean>(RechargeWebJavaBean.class) {
                    @Override
                    protected void onError(int code, String msg) {
                        payFailDeal(msg);
                    }

                    @Override
                    protected void onNext(RechargeWebJavaBean rechargeWebJavaBean) {
                        Boom.put("pay", "order", rechargeWebJavaBean.toString());
                        // Unlike webAlipay, this callback does not check getActivity() for null
                        // before building the Intent.
                        if (!isQr) {
                            Intent intent = new Intent(getActivity(), TwWebReActivity.class);
                            intent.putExtra("bg", "wei");
                            intent.putExtra("pay_url", rechargeWebJavaBean.getPay_url());
                            startActivityForResult(intent, 123);
                        } else {
                            qRPay("wxQr", rechargeWebJavaBean);
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("eltator", "onActivityResult pay:" + resultCode);
        // Only result code 123 from the web activity triggers a status query. Any other code is
        // just logged and recorded, and the dialog stays open.
        if (resultCode == 123) {
            getOrderResultDelayed();
        } else {
            Log.i("eltator", "非正常返回，resultCode:" + resultCode);
            Boom.put("pay", "resultCode", resultCode);
        }

    }

    /**
     * 绑定手机dialog
     */
    private void bindPhone() {
        // Uses the global context, cast to Activity, because this runs after the dialog has been
        // dismissed. A missing, finishing or destroyed activity skips the prompt.
        if (TwBaseInfo.gContext == null || ((Activity) TwBaseInfo.gContext).isFinishing() || ((Activity) TwBaseInfo.gContext).isDestroyed()) {
            Logger.e(TAG, "activity has destroy");
            return;
        }
        // The prompt is shown only when the login result has a bind-phone value other than "1" and
        // the "eltator_not_firstpay" preference is not yet true.
        if (TwBaseInfo.gTwLoginReturn != null
                && TwBaseInfo.gTwLoginReturn.getBindPhone() != null
                && !TwBaseInfo.gTwLoginReturn.getBindPhone().equals("1")
                && !TwUtils.getStringKeyForBoolValue(TwBaseInfo.gContext, "eltator_not_firstpay")) {
            TwShowBindPhoneTipsDialog.getDefault().setContent(TwUtils.getString("eltator_bindphonebeforechangepsd")).setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TwShowBindPhoneTipsDialog.getDefault().dismiss();
                    TwBindingPhoneDialog newInstance = new TwBindingPhoneDialog();
                    newInstance.show(((Activity) TwBaseInfo.gContext).getFragmentManager(), "twBindingPhoneDialog");
                }
            }).show(((Activity) TwBaseInfo.gContext).getFragmentManager(), "TwShowBindPhoneTipsDialog");
            // Setting the preference right after showing the prompt means it appears at most once
            // per install, on the first paid order that qualifies.
            TwUtils.setSharePreferences(TwBaseInfo.gContext, "eltator_not_firstpay", true);
        }
    }


    /**
     * Ends the tracking event with status true even when isSuccess is false. It then sends the pay
     * report with the current payChannel, refetching params if they are null.
     */
    public void setCheckout(boolean isSuccess) {
        Log.i("eltator", "setCheckout is " + isSuccess);
        Boom.put("pay", "is_success", isSuccess).status(true).endEvent();
        if (mPayParams == null) {
            mPayParams = TwConnectSDK.getInstance().getPayParams();
        }
        LogReportUtils.getDefault().onPayReport(mPayParams, payChannel, isSuccess);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.e(TAG, "onLowMemory");
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Besides closing, this clears the showing flag and stops the poll timer. That keeps a
        // pending tick from querying and reporting again after a result has already been given.
        super.dismissAllowingStateLoss();
        Constants.TWPAYDIALOGSHOWING = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Fetches notices for the current user and, if any come back, shows the first one's title in
     * the notice bar with the frame animation running.
     */
    private void setNotifyPaomadeng() {
        // With no user, or an empty user id or token, an empty string is sent instead of null.
        String uname = TWSDK.getInstance().getUser() != null && !TextUtils.isEmpty(TWSDK.getInstance().getUser().getUserID()) ? TWSDK.getInstance().getUser().getUserID() : "";
        String phpesessid = TWSDK.getInstance().getUser() != null && !TextUtils.isEmpty(TWSDK.getInstance().getUser().getToken()) ? TWSDK.getInstance().getUser().getToken() : "";
        TwHttpUtils.getInstance().postBASE_URL().addDo("pmd").addParams("uname", uname).addParams("phpsessid", phpesessid).build()
                .execute(new Callback<NoticeBean>(NoticeBean.class) {
                    @Override
                    protected void onError(int code, String msg) {
                        if (mContext != null)
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onNext(NoticeBean bean) {
                        // Builds before API 16 have no setBackground, so they use the older
                        // setBackgroundDrawable. An empty list keeps the bar invisible, as
                        // initView left it.
                        if (bean.getData().size() > 0) {
                            if (Build.VERSION.SDK_INT >= 16) {
                                eltator_iv_pay_notify.setBackground(mFrameAnim);
                            } else {
                                eltator_iv_pay_notify.setBackgroundDrawable(mFrameAnim);
                            }
                            mFrameAnim.start();
                            eltator_ll_notify.setVisibility(View.VISIBLE);
                            eltator_tv_notify_paomadeng.setText(bean.getData().get(0).getTitle());
                            eltator_tv_notify_paomadeng.setFocusable(true);//获取焦点
                            eltator_tv_notify_paomadeng.setFocusableInTouchMode(true);
                        } else {
                            eltator_ll_notify.setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }
}

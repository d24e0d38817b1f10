/*
 * Logs in through quick register, then pays through the demo and checks the pay dialog, each pay
 * option, cancelling, real-name holds and the local order pool against the server's order list.
 * advance moves Robolectric's clock in steps of at most five seconds and lets the demo print after
 * each step; this drives QR polling and the order recheck. The demo gets 10 with the success
 * toast, 33 on cancel, and 11 when a pay ends unconfirmed. OrderDbUtils, TWPayParams and the
 * dialog's EventBus answers are also called directly.
 */
package com.eltator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.ArrayMap;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.sql.dao.Order;
import com.eltator.game.sdk.sql.utils.OrderDbUtils;
import com.eltator.gamesdk.R;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.mobile.eventbus.PayResultEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Map;

/** Order, pay dialog, QR and web pay, cancel, the order pool and pay results from the game. */
public class PayTest extends DeviceTestBase {

    /**
     * The quick-register dialog is closed at once so it is not on screen during pay. Each
     * one-second wait lets an answer arrive.
     */
    private void login() throws Exception {
        startAndInit();
        run("tap demo_login", "wait 1", "tap eltator_btn_register", "wait 1", "tap eltator_iv_close_dia");
    }

    /**
     * One second lets the order request answer before the screen is dumped.
     */
    private String pay(String amount) {
        return run("type demo_amount " + amount, "tap demo_pay", "wait 1", "show");
    }

    /** Moves the fake clock on by that many seconds in steps of at most 5 s, letting the app settle after each. */
    private String advance(int seconds) {
        StringBuilder b = new StringBuilder();
        // The end time is fixed up front, and each round idles for what is left, capped at 5000
        // ms: advance(12) idles 5, 5 and then 2 seconds, with a "wait 0" after each to collect
        // output.
        for (long end = SystemClock.uptimeMillis() + seconds * 1000L, left; (left = end - SystemClock.uptimeMillis()) > 0; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, 5000)));
            b.append(run("wait 0"));
        }
        return b.toString();
    }

    private String lastOrder() {
        // Order ids are kept in creation order, so the last one is the order just placed.
        return server.orderIds().get(server.orderIds().size() - 1);
    }

    private Order firstSaved() {
        // The oldest saved order, as theOrderDatabaseKeepsOrdersOldestFirst shows.
        return OrderDbUtils.getDefault().queryFirstOrderInfo(app);
    }

    private void install(String pkg) {
        // Adding the package to Robolectric's package manager makes a lookup of that name find it.
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(pi);
    }

    @Test
    public void orderOpensThePayDialogWithTheServersBlocksAndAsksForABoundPhone() throws Exception {
        // Bind switch 1 makes the bind-phone dialog follow the pay dialog. The user-data title
        // block replaces the server line and hides the game name, and the discount fields show the
        // reduced price with its label.
        server.setBindPhoneSwitch(1);
        server.setUserdata("{\"titleBlock\":\"【一区】勇者\",\"bodyBlock\":\"6元\",\"descBlock\":\"首充双倍\","
                + "\"has_discount\":1,\"discount_label\":\"限时8折\",\"after_discount_money\":\"4.8元\"}");
        login();
        String out = pay("6");
        assertTrue(out, out.contains("window: + TwPayDialog"));
        // The SDK's pay parameters must carry the order the server created last.
        assertEquals(lastOrder(), TwConnectSDK.getInstance().getPayParams().getOrderID());
        assertTrue(out, out.contains("eltator_tv_service_name: 【一区】勇者"));
        assertFalse(out, out.contains("eltator_tv_game_name"));
        assertTrue(out, out.contains("eltator_tv_price: 4.8元"));
        assertTrue(out, out.contains("eltator_tv_price_discount: 限时8折"));
        assertTrue(out, out.contains("eltator_tv_game_hint: 首充双倍"));
        assertTrue(out, out.contains("eltator_tv_notify: 开服公告"));
        assertTrue(out, out.contains("window: + TwBindingPhoneDialog"));
    }

    @Test
    public void qrPayPollsUntilTheOrderIsPaid() throws Exception {
        login();
        String out = pay("6");
        // With no server blocks, the dialog shows the amount and the default server, game and hint
        // lines.
        assertTrue(out, out.contains("eltator_tv_price: 金额：6.0元"));
        assertTrue(out, out.contains("eltator_tv_service_name: 【一区】- "));
        assertTrue(out, out.contains("eltator_tv_game_name: 勇者"));
        assertTrue(out, out.contains("eltator_tv_game_hint: 购买60元宝"));
        String id = lastOrder();
        // With the needed app not installed, the tap toasts and falls back to a QR code fetched
        // through scanW and /pay/qr. The order is saved in the local pool.
        out = run("tap eltator_ll_wxpay", "show");
        assertTrue(out, out.contains("toast: 您的手机没有安装微信"));
        assertTrue(out, out.contains("eltator_tv_select_qr: 使用微信扫一扫，快速支付"));
        assertTrue(server.requests().contains("/sdk/pay scanW"));
        assertTrue(server.requests().contains("/pay/qr "));
        assertEquals(id, firstSaved().getOrderId());
        // Ten seconds of polling while the order is unpaid leave the dialog open.
        out = run("show") + advance(10);
        assertTrue(out, out.contains("demo_result: 登录成功"));
        assertTrue(out, out.contains("[TwPayDialog]"));
        // Once the order is marked paid, the next poll within five seconds shows the success toast
        // and code 10, closes the dialog, opens the bind-phone tips and sets the not-first-pay
        // preference.
        server.markPaid(id);
        out = advance(5) + run("show");
        assertTrue(out, out.contains("toast: 支付成功"));
        assertTrue(out, out.contains("demo_result: 支付结果: 10"));
        assertTrue(out, out.contains("window: - TwPayDialog"));
        assertTrue(out, out.contains("window: + TwShowBindPhoneTipsDialog"));
        assertTrue(TwUtils.getStringKeyForBoolValue(app, "eltator_not_firstpay"));
    }

    @Test
    public void webAlipayWithTheAppInstalledQueriesTheOrderWhenThePageCloses() throws Exception {
        // With the package installed, this option starts the web pay activity on the server's pay
        // page.
        install("com.eg.android.AlipayGphone");
        login();
        pay("6");
        String out = run("tap eltator_ll_zfbpay");
        assertTrue(out, out.contains("started: com.eltator.gamesdk.activity.TwWebReActivity"));
        assertTrue(out, out.contains("bg=alipay"));
        assertTrue(out, out.contains("pay_url=" + host() + "/pay/page"));
        // Back finishes the web activity with result 123. The dialog then closes, reports 11 and
        // sends a Payquery.
        out = run("back", "show");
        assertTrue(out, out.contains("finished: TwWebReActivity result 123"));
        assertTrue(out, out.contains("demo_result: 支付结果: 11"));
        assertFalse(out, out.contains("[TwPayDialog]"));
        assertTrue(server.requests().contains("/sdk/payquery Payquery"));
        // With the pay action set to aliApp.tw, the same option sends that request and starts no
        // activity.
        server.setPayDo("aliApp.tw");
        pay("6");
        out = run("tap eltator_ll_zfbpay", "show");
        assertTrue(server.requests().contains("/sdk/pay aliApp.tw"));
        assertFalse(out, out.contains("started:"));
        assertTrue(out, out.contains("demo_result: 支付结果: 11"));
    }

    @Test
    public void unionPayHandsTheServersOrderToTheUnionPayAppThenQueriesTheOrder() throws Exception {
        login();
        pay("6");
        String id = lastOrder();
        String out = run("tap eltator_ll_yhkpay", "show");
        // The order id given to the external app is logged, and the pay request comes before the
        // last payquery.
        assertTrue(ShadowLog.getLogsForTag("eltator").toString().contains("unionpay " + id));
        assertTrue(server.requests().indexOf("/sdk/pay unionpay") < server.requests().lastIndexOf("/sdk/payquery Payquery"));
        assertTrue(out, out.contains("demo_result: 支付结果: 11"));
        pay("6");
        // With the order already paid on the server, the query that follows the same option
        // reports 10.
        server.markPaid(lastOrder());
        out = run("tap eltator_ll_yhkpay", "show");
        assertTrue(out, out.contains("demo_result: 支付结果: 10"));
    }

    @Test
    public void closeOrBackCancels() throws Exception {
        login();
        pay("6");
        // Both the close icon and back cancel with 33 and remove the dialog.
        String out = run("tap eltator_iv_close_dia", "show");
        assertTrue(out, out.contains("demo_result: 支付结果: 33"));
        assertFalse(out, out.contains("[TwPayDialog]"));
        pay("6");
        out = run("back", "show");
        assertTrue(out, out.contains("window: - TwPayDialog"));
        assertTrue(out, out.contains("demo_result: 支付结果: 33"));
    }

    @Test
    public void theFirstSavedOrderIsRecheckedAtTheNextInit() throws Exception {
        // The pool holds a paid order before launch. After init it is queried within five seconds,
        // the demo gets 10, and the pool ends empty.
        String paid = server.addPaidOrder("tw1", "60元宝", 6, "2026-01-01 10:00:00");
        Order o = new Order();
        o.setOrderId(paid);
        o.setPayParams("{\"orderID\":\"" + paid + "\",\"paymentChannel\":\"wx\"}");
        OrderDbUtils.getDefault().saveOrderInfo(app, o);
        startAndInit();
        String out = advance(5) + run("show");
        assertTrue(out, out.contains("demo_result: 支付结果: 10"));
        assertNull(firstSaved());
    }

    @Test
    public void aPayResultForTheGameReachesTheDialogAndTheGame() throws Exception {
        login();
        pay("6");
        run("tap eltator_ll_wxpay");
        Activity game = (Activity) TwBaseInfo.gContext;
        // A result for request code 10 with pay_result "fail" gives the failure toast and 11.
        // "success" gives the success toast, closes the dialog and reports 10.
        shadowOf(game).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "fail"));
        String out = run("show");
        assertTrue(out, out.contains("toast: 支付失败"));
        assertTrue(out, out.contains("demo_result: 支付结果: 11"));
        pay("6");
        run("tap eltator_ll_wxpay");
        shadowOf(game).callOnActivityResult(10, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        out = run("show");
        assertTrue(out, out.contains("toast: 支付成功"));
        assertTrue(out, out.contains("window: - TwPayDialog"));
        assertTrue(out, out.contains("demo_result: 支付结果: 10"));
    }

    @Test
    public void anAmountOver10000OpensNothing() throws Exception {
        login();
        // 10001 is above the 10000 limit: a toast, and no dialog.
        String out = pay("10001");
        assertTrue(out, out.contains("toast: 充值金额过大，请重新选择"));
        assertFalse(out, out.contains("TwPayDialog"));
    }

    @Test
    public void aSecondTapWhileTheOrderIsFetchedIsRefused() throws Exception {
        login();
        run("type demo_amount 6");
        Activity game = (Activity) TwBaseInfo.gContext;
        // Two clicks on the real button, one second apart. The second is refused while the first
        // order is fetched, so the server creates only one order.
        game.findViewById(R.id.demo_pay).performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        game.findViewById(R.id.demo_pay).performClick();
        String out = run("show");
        assertTrue(out, out.contains("toast: 订单获取中，请勿重复下单"));
        assertEquals(1, server.orderIds().size());
        assertTrue(out, out.contains("window: + TwPayDialog"));
    }

    @Test
    public void realNameVerificationHoldsThePay() throws Exception {
        server.registerAccount("player9", "secret12");
        server.setVerifyRequired("player9");
        startAndInit();
        signIn("player9", "secret12");
        run("tap eltator_iv_close_dia");
        // player9 needs verification, so pay shows the verification dialog instead of the pay
        // dialog.
        String out = pay("6");
        assertTrue(out, out.contains("window: + TwAuthenticationDialog"));
        assertFalse(out, out.contains("TwPayDialog"));
        out = run("type eltator_et_authentication 张三", "type eltator_et_input_id 11010119900307001X",
                "tap eltator_btn_submit");
        assertTrue(out, out.contains("toast: 认证成功"));
        // After a successful submit the same pay opens the pay dialog.
        out = pay("6");
        assertTrue(out, out.contains("window: + TwPayDialog"));
    }

    @Test
    public void theQrPollEndsAfterTwoMinutesAndLeavesTheOrderToTheWorker() throws Exception {
        login();
        pay("6");
        String id = lastOrder();
        run("tap eltator_ll_zfbpay");
        // Without the app installed, this option falls back to a QR code through scanA.
        assertTrue(server.requests().contains("/sdk/pay scanA"));
        // After 100 seconds the dialog is still polling. The loop then steps one second at a time,
        // for up to 30 more, until it closes near two minutes.
        String out = advance(100) + run("show");
        assertTrue(out, out.contains("[TwPayDialog]"));
        out = "";
        for (int s = 0; s < 30 && !out.contains("window: - TwPayDialog"); s++) out += advance(1);
        // The poll gives up with 11 but leaves the order in the pool. Once the order is paid, five
        // more seconds are enough for it to be removed.
        assertTrue(run("show").contains("demo_result: 支付结果: 11"));
        assertEquals(id, firstSaved().getOrderId());
        server.markPaid(id);
        advance(5);
        assertNull(firstSaved());
    }

    @Test
    public void theOrderDatabaseKeepsOrdersOldestFirst() {
        // Saved in the order A1, B2: the first query returns A1 with its parameters, each delete
        // moves on to the next, and an empty pool returns null.
        for (String id : new String[]{"A1", "B2"}) {
            Order o = new Order();
            o.setOrderId(id);
            o.setPayParams("{\"orderID\":\"" + id + "\"}");
            OrderDbUtils.getDefault().saveOrderInfo(app, o);
        }
        assertEquals("A1", firstSaved().getOrderId());
        assertEquals("{\"orderID\":\"A1\"}", firstSaved().getPayParams());
        OrderDbUtils.getDefault().deleteOrder(app, "A1");
        assertEquals("B2", firstSaved().getOrderId());
        OrderDbUtils.getDefault().deleteOrder(app, "B2");
        assertNull(firstSaved());
    }

    @Test
    public void payParamsToJsonAddsTheExtraEntries() throws Exception {
        TWPayParams p = new TWPayParams();
        p.setPrice(6);
        p.setOrderID("TW1");
        p.setServerName("一区");
        Map<String, Object> extra = new ArrayMap<>();
        extra.put("paymentChannel", "wx");
        // toJson merges the extra map into the parameters, so paymentChannel sits beside orderID.
        // Price 6 comes back as 6.0.
        JSONObject j = new JSONObject(p.toJson(extra));
        assertEquals("TW1", j.getString("orderID"));
        assertEquals(6.0, j.getDouble("price"), 0);
        assertEquals("一区", j.getString("serverName"));
        assertEquals("wx", j.getString("paymentChannel"));
    }

    @Test
    public void theDialogAnswersEachPayResult() throws Exception {
        login();
        String[] toasts = {"toast: 支付成功", "toast: 支付取消", "toast: 支付失败"};
        // Each code posted while the dialog is open picks its toast whatever the message: 10
        // success, 33 cancel, 10032 failure, and the dialog closes each time.
        int[] codes = {10, 33, 10032};
        for (int i = 0; i < codes.length; i++) {
            pay("6");
            EventBus.getDefault().post(new PayResultEvent(codes[i], "支付失败"));
            String out = run("show");
            assertTrue(out, out.contains(toasts[i]));
            assertTrue(out, out.contains("window: - TwPayDialog"));
        }
        pay("6");
        // 11 with an empty message also closes the dialog and passes 11 to the demo. "wait 0" lets
        // that result print.
        EventBus.getDefault().post(new PayResultEvent(11, ""));
        String out = run("wait 0", "show");
        assertTrue(out, out.contains("demo_result: 支付结果: 11"));
        assertTrue(out, out.contains("window: - TwPayDialog"));
    }
}

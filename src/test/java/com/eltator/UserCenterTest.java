/*
 * Logs in through the demo, opens the user center from the float button and drives its screens
 * with device commands. It then checks the printed output, the server's recorded requests and the
 * state kept in TwBaseInfo, SPUtils, the clipboard and the image cache. The helpers chain: init
 * launches and accepts the agreement and permission, login adds a quick register, and openCenter
 * adds openCenterAgain, which asserts that the center window appeared. Settings passed to
 * server.setKf before the center opens decide which entries it and the customer-service dialog
 * show.
 */
package com.eltator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import com.eltator.gamesdk.net.image.ImageLoader;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.net.utilss.MD5;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

import org.junit.Test;

import java.io.File;
import java.time.LocalDate;
import java.util.Collections;

import pl.droidsonroids.gif.GifDrawable;

/** Float button, user center and the account screens, after a login in the demo. */
public class UserCenterTest extends DeviceTestBase {

    /** Init, quick register and the user center opened from the float button; returns the account. */
    private String openCenter() throws Exception {
        login();
        return openCenterAgain();
    }

    /** Init and quick register. */
    private String login() throws Exception {
        init();
        return quickRegister();
    }

    private void init() throws Exception {
        device.launch();
        // The waits give each step's window time to appear; allow answers the permission request
        // raised after the agreement tap, so later steps run with it granted.
        run("wait 1", "tap eltator_btn_agree", "wait 1", "allow", "wait 1");
    }

    private String openCenterAgain() {
        String out = run("tap eltator_float_view", "show");
        assertTrue(out, out.contains("window: + TwUserCenterDialog"));
        // The account comes from the login result kept in TwBaseInfo.gTwLoginReturn, not from the
        // screen, so callers can compare it with what the center shows.
        return TwBaseInfo.gTwLoginReturn.getUname();
    }

    /** The user center's view with that id. */
    private static View view(String id) {
        View v = null;
        // Searches every window root, hidden ones included, because findViewById does not check
        // visibility, and keeps the first match. findViewById needs the numeric id that
        // TwUtils.addRInfo gives for the name, and null comes back when no window holds it.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) if (v == null) v = root.findViewById(TwUtils.addRInfo("id", id));
        return v;
    }

    private int count(String request) {
        return Collections.frequency(server.requests(), request);
    }

    @Test
    public void floatButtonOpensTheUserCenterHidesWhileOpenAndGoesAtLogout() throws Exception {
        String out = login();
        // The float button is a view added straight to the window manager, so Session names its
        // window by the root view's class, TextView.
        assertTrue(out, out.contains("window: + TextView"));
        out = run("tap eltator_float_view", "show");
        assertTrue(out, out.contains("window: + TwUserCenterDialog"));
        assertTrue(out, out.contains("[TextView] (hidden)"));
        out = run("tap eltator_iv_close_dia", "show");
        assertTrue(out, out.contains("window: - TwUserCenterDialog"));
        // The newline right after the name proves the "(hidden)" mark is gone once the center
        // closes.
        assertTrue(out, out.contains("[TextView]\n"));
        out = run("tap demo_logout");
        assertTrue(out, out.contains("window: - TextView"));
    }

    @Test
    public void userCenterShowsTheAccountAndKfSettingsElseLogsOut() throws Exception {
        String account = openCenter();
        String out = run("show");
        assertTrue(out, out.contains("eltator_tv_user_account: " + account));
        assertTrue(out, out.contains("eltator_btn_scan_qr: 扫码登录"));
        assertTrue(out, out.contains("eltator_tv_official_website: 官网"));
        run("tap eltator_iv_close_dia");
        // Clearing the login result makes the next float tap find no login data; the SDK then
        // toasts and the demo reports a logout.
        TwBaseInfo.gTwLoginReturn = null;
        out = run("tap eltator_float_view", "show");
        assertTrue(out, out.contains("toast: 登录数据异常，请重新登录~"));
        assertTrue(out, out.contains("demo_result: 注销结果: 8"));
    }

    @Test
    public void accountBindsAPhoneChangesThePasswordAndSwitchesAccount() throws Exception {
        String account = openCenter();
        run("tap eltator_tv_account", "tap eltator_btn_bind_phone", "type eltator_account_phone 13900139000");
        String out = run("tap eltator_btn_get_code", "show");
        assertTrue(out, out.contains("toast: 验证码已发送"));
        assertTrue(out, out.contains("eltator_btn_get_code: 60s"));
        // lastSmsCode gives the code the server issued to that phone, so the test types what the
        // SMS would carry.
        out = run("type eltator_et_input_code " + server.lastSmsCode("13900139000"), "tap eltator_btn_bind_phone");
        assertTrue(out, out.contains("toast: 手机绑定成功"));
        assertEquals("1", TwBaseInfo.gTwLoginReturn.getBindPhone());
        assertEquals(1, count("/sdk/api bind_phone_switch"));
        // The old password is read from the server, which must then hold the new one; the change
        // also closes the center.
        out = run("tap eltator_btn_change_psd", "type eltator_old_psd " + server.password(account),
                "type eltator_new_psd newpass9", "type eltator_again_new_psd newpass9", "tap eltator_btn_login_account");
        assertTrue(out, out.contains("toast: 修改密码成功,请重新登录"));
        assertTrue(out, out.contains("window: - TwUserCenterDialog"));
        assertEquals("newpass9", server.password(account));
        out = run("tap eltator_btn_switch_account", "show");
        assertTrue(out, out.contains("window: - TwAccountDialog"));
        assertTrue(out, out.contains("demo_result: 注销结果: 8"));
    }

    @Test
    public void payRecordsListTheServersRecordsAndReloadForAMonth() throws Exception {
        // One paid order falls in this month and one in the previous month, each timestamped as
        // LocalDate's yyyy-MM-dd plus a fixed time.
        LocalDate now = LocalDate.now(), last = now.minusMonths(1);
        server.registerAccount("player1", "secret12");
        server.bindPhone("player1", "13800138000");
        server.addPaidOrder("player1", "60元宝", 6, now + " 10:00:00");
        server.addPaidOrder("player1", "300元宝", 30, last + " 10:00:00");
        init();
        // signIn replaces a quick register so the session belongs to player1, whose phone is bound
        // and who owns the orders; wait 5 gives the login time to finish.
        signIn("player1", "secret12");
        run("wait 5");
        openCenterAgain();
        String out = run("tap eltator_btn_pay_record", "show");
        assertTrue(out, out.contains("eltator_lv_pay_record: list of 2"));
        // The first load lists both months: the total 36 is 6 + 30, and one row shows 30 with two
        // decimals.
        assertTrue(out, out.contains("eltator_pay_record_money: 累计充值￥36"));
        assertTrue(out, out.contains("eltator_tv_pay_record_money: ￥30.00"));
        assertFalse(out, out.contains("正在查询"));
        // Picking the previous month narrows the list to that month's single order. The date label
        // joins the year and an unpadded month, so March shows -3, not -03.
        out = run("tap eltator_img_select", "tap eltator_btn_prev_month", "tap eltator_btn_select_ok", "show");
        assertTrue(out, out.contains("eltator_pay_record_date: " + last.getYear() + "-" + last.getMonthValue()));
        assertTrue(out, out.contains("eltator_lv_pay_record: list of 1"));
        assertTrue(out, out.contains("eltator_pay_record_title: 300元宝"));
        assertFalse(out, out.contains("正在查询"));
    }

    @Test
    public void noticesAreListedAndReadingOneRechecksTheRedDotAgreementWithUserGuidance() throws Exception {
        openCenter();
        // While user_guidance has not been set to false, the announcement entry shows the
        // agreement dialog first, and its privacy link opens the privacy page.
        String out = run("tap eltator_tv_announcement", "tap eltator_tv_privacy");
        assertTrue(out, out.contains("window: + TwAgreeDialog"));
        assertTrue(out, out.contains("TwCommonWebActivity url=" + host() + "/page/privacy"));
        // back leaves the web page; the two closes then dismiss the agreement dialog and the
        // center.
        run("back", "tap eltator_iv_close_dia", "tap eltator_iv_close_dia");
        SPUtils.put(app, "user_guidance", false);
        openCenterAgain();
        out = run("tap eltator_tv_announcement", "show");
        assertTrue(out, out.contains("window: + TwNoticeDialog"));
        assertTrue(out, out.contains("[未读] 开服公告"));
        out = run("tap eltator_lv_notice 0", "show");
        assertTrue(out, out.contains("eltator_tv_notice_content: 新服「一区」已开启，欢迎进入游戏。"));
        assertEquals(1, count("/sdk/api read_gg"));
        // Reading one notice sends one read_gg, while get_gg is counted three times over the whole
        // test; the red dot view is still visible afterwards.
        assertEquals(3, count("/sdk/api get_gg"));
        assertEquals(View.VISIBLE, view("eltator_iv_red_dot").getVisibility());
    }

    @Test
    public void giftBagShowsThePlayersPacks() throws Exception {
        openCenter();
        String out = run("tap eltator_tv_gift_bag", "show");
        assertTrue(out, out.contains("eltator_lv_gift: list of 2"));
        assertTrue(out, out.contains("新手礼包"));
    }

    @Test
    public void websiteForumAndRedPacketOpenTheirPages() throws Exception {
        // An empty game_url does not hide the forum entry, unlike the value "hidden" in
        // userCenterHidesWebsiteForumAndScanAsKfSays.
        server.setKf("game_url", "");
        openCenter();
        String out = run("tap eltator_tv_official_website");
        assertTrue(out, out.contains("TwCommonWebActivity") && out.contains("url=" + host() + "/page/website") && out.contains("action=390"));
        out = run("back", "tap eltator_tv_forum");
        assertTrue(out, out.contains("url=https://m.gamesite.example/club/") && out.contains("action=520"));
        assertEquals(2, count("/sdk/api kf"));
        // The red packet icon must be loaded as an animated GIF drawable.
        assertTrue(((ImageView) view("eltator_gif_hongbao")).getDrawable() instanceof GifDrawable);
        SPUtils.remove(app, "game_usr_info"); // the demo's role upload after login keeps it
        // Without a kept role the red packet refuses to open; with one, it opens the event page in
        // TwDialogWebActivity.
        out = run("back", "tap eltator_gif_hongbao");
        assertTrue(out, out.contains("toast: 请先进入游戏"));
        SPUtils.put(app, "game_usr_info", "{\"roleid\":\"1\"}");
        out = run("tap eltator_gif_hongbao");
        assertTrue(out, out.contains("TwDialogWebActivity") && out.contains("url=" + host() + "/page/event") && out.contains("action=390"));
    }

    @Test
    public void customerServiceOffersEachContact() throws Exception {
        openCenter();
        String out = run("tap eltator_tv_customer_service", "show");
        assertTrue(out, out.contains("window: + TwContactCustomerServicesDialog"));
        out = run("tap eltator_tv_call_phone", "back", "tap eltator_tv_add_qq", "back", "tap eltator_tv_add_qq_group", "back");
        // Each contact leaves its own line: a dial intent with the phone, a view intent for the QQ
        // page, and an mqqapi link for the group.
        assertTrue(out, out.contains("android.intent.action.DIAL tel:4008001234"));
        assertTrue(out, out.contains("android.intent.action.VIEW " + host() + "/page/qq"));
        assertTrue(out, out.contains("mqqapi://card/show_pslcard"));
        out = run("tap eltator_tv_add_wx_gzh", "show");
        assertTrue(out, out.contains("微信公众号已复制到剪切板"));
        assertEquals("eltator_game", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
        out = run("tap eltator_tv_dialog_right");
        // The dialog's right button tries to open WeChat, which the test device lacks, so only a
        // toast follows.
        assertTrue(out, out.contains("toast: 您的手机没有安装微信"));
    }

    @Test
    public void qrLoginClosesTheUserCenterAndLogsOut() throws Exception {
        openCenter();
        String out = run("tap eltator_btn_scan_qr", "show");
        assertTrue(out, out.contains("window: - TwUserCenterDialog"));
        assertTrue(out, out.contains("demo_result: 注销结果: 8"));
        assertTrue(out, out.contains("window: - TextView"));
    }

    // ---- rules ----

    @Test
    public void userCenterHidesWebsiteForumAndScanAsKfSays() throws Exception {
        // The value "hidden" for download_url and game_url, and 0 for scanSwitch, hide the
        // website, forum and scan entries, while customer service stays.
        server.setKf("download_url", "hidden");
        server.setKf("game_url", "hidden");
        server.setKf("scanSwitch", 0);
        openCenter();
        String out = run("show");
        assertFalse(out, out.contains("eltator_tv_official_website"));
        assertFalse(out, out.contains("eltator_tv_forum"));
        assertFalse(out, out.contains("eltator_btn_scan_qr"));
        assertTrue(out, out.contains("eltator_tv_customer_service"));
    }

    @Test
    public void customerServiceHidesWhatIsNotOfferedOnlineOpensTheWebPage() throws Exception {
        // An empty phone, and "0" for qq_url and gzh, hide those rows; the QQ group row stays.
        server.setKf("phone", "");
        server.setKf("qq_url", "0");
        server.setKf("gzh", "0");
        openCenter();
        String out = run("tap eltator_tv_customer_service", "show");
        assertFalse(out, out.contains("eltator_tv_call_phone"));
        // The colon keeps this from matching eltator_tv_add_qq_group, which shares the prefix.
        assertFalse(out, out.contains("eltator_tv_add_qq:"));
        assertFalse(out, out.contains("eltator_tv_add_wx_gzh"));
        assertTrue(out, out.contains("eltator_tv_add_qq_group"));
        out = run("tap eltator_tvcontact_online");
        assertTrue(out, out.contains("TwCommonWebActivity") && out.contains("url=" + host() + "/page/kf") && out.contains("action=620"));
    }

    @Test
    public void payRecordsNeedABoundPhone() throws Exception {
        openCenter();
        String out = run("tap eltator_btn_pay_record", "show");
        // Without a bound phone the pay-record entry shows a bind prompt instead of the record
        // fragment; after binding from that prompt, the same tap opens it.
        assertTrue(out, out.contains("eltator_tv_bindphone_tips: 为了您的账号安全，请先绑定手机号"));
        assertFalse(out, out.contains("TwPayRecordFrgment"));
        run("tap eltator_btn_go_bind", "type eltator_account_phone 13700137000", "tap eltator_btn_get_code");
        run("type eltator_et_input_code " + server.lastSmsCode("13700137000"), "tap eltator_btn_bind_phone");
        out = run("tap eltator_btn_pay_record");
        assertTrue(out, out.contains("window: + TwPayRecordFrgment"));
    }

    @Test
    public void passwordChecksComeBeforeTheRequest() throws Exception {
        openCenter();
        run("tap eltator_tv_account", "tap eltator_btn_change_psd");
        // Each tap fills one more field: no old password, then no new one, then no repeat, then a
        // repeat that differs from abc123.
        String out = run("tap eltator_btn_login_account", "type eltator_old_psd wrong1",
                "tap eltator_btn_login_account", "type eltator_new_psd abc123", "tap eltator_btn_login_account",
                "type eltator_again_new_psd abc124", "tap eltator_btn_login_account");
        // The trailing newline makes each toast match whole, not as the start of a longer toast.
        assertTrue(out, out.contains("toast: 请输入原密码\n"));
        assertTrue(out, out.contains("toast: 请输入新密码\n"));
        assertTrue(out, out.contains("toast: 请再次输入新密码\n"));
        assertTrue(out, out.contains("toast: 您两次输入的密码不一致!"));
        // None of these failures may reach the server; only matching passwords send the request,
        // and the server then rejects wrong1 as the old password.
        assertEquals(0, count("/sdk/api password"));
        out = run("type eltator_again_new_psd abc123", "tap eltator_btn_login_account");
        assertTrue(out, out.contains("toast: 原密码错误"));
    }

    @Test
    public void theWeChatPromptKeepsTheSettingsOfTheEarlierPermissionDialog() throws Exception {
        device.launch();
        // deny refuses the permission; tapping eltator_tv_dialog_lift on the dialog that follows,
        // then pressing back, leaves the app with the permission missing.
        run("wait 1", "tap eltator_btn_agree", "wait 1", "deny", "wait 1", "tap eltator_tv_dialog_lift", "back", "wait 1");
        quickRegister();
        openCenterAgain();
        String out = run("tap eltator_tv_customer_service", "tap eltator_tv_add_wx_gzh", "show");
        assertTrue(out, out.contains("eltator_tv_dialog_title: 缺少权限"));
        assertTrue(out, out.contains("微信公众号已复制到剪切板"));
        // The WeChat prompt reuses that dialog's missing-permission title and has no right button,
        // while the name is still copied.
        assertFalse(out, out.contains("eltator_tv_dialog_right"));
    }

    @Test
    public void imagesAreCachedOnDiskUnderTheMd5OfTheirUrl() throws Exception {
        openCenter();
        String icon = host() + "/img/hongbao.gif";
        // The center's red packet icon was already fetched, so its file must exist under
        // eltator_image, named by the MD5 of the full URL.
        File file = new File(app.getCacheDir(), "eltator_image/" + MD5.getMD5String(icon));
        assertTrue(file.exists());
        assertEquals(file, ImageLoader.getInstance().getDiskCacheDir(app, ImageLoader.getInstance().md5(icon)));
        ImageView v = new ImageView(app);
        ImageLoader.getInstance().loadImage(icon, v, false);
        run("wait 1");
        assertTrue(v.getDrawable() != null);
        // Loading the icon again into a new view must be served from disk: the server saw the
        // image path only once.
        assertEquals(1, count("/img/hongbao.gif "));
    }
}

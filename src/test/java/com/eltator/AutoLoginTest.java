/*
 * Drives the demo through the device session to check what happens after login starts. A saved
 * account with its password makes the login tap show a pop that logs in by itself after a few
 * seconds, while a switch tap, a blank password or a logout leads to the login dialog instead.
 * Other tests set a server answer before startAndInit (one-click status, news pages,
 * verify-required, account upgrade) and read the screen dump that run returns. The real-name tests
 * count EventBus events during a submit and call the dialog's static checks directly, driven by a
 * table of login answers.
 */
package com.eltator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;

import androidx.test.platform.app.InstrumentationRegistry;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.dialog.TwAuthenticationNoticeDialog;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.mobile.eventbus.AntiOauthEvent;
import com.eltator.mobile.eventbus.AuthenticationEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

import de.greenrobot.event.EventBus;

/** Auto-login, one-click login, the login announcements, real-name verification, the upgrade check. */
public class AutoLoginTest extends DeviceTestBase {

    /**
     * Registers the account on the server first, then writes it to local storage. The boolean true
     * keeps the password; loginInfoKeepsOneEntryPerAccountTheLatestLast shows that false stores an
     * empty one.
     */
    private void saved(String user, String pwd) {
        server.registerAccount(user, pwd);
        LoginInfoUtils.addLoginInfoToSDCard(app, user, pwd, true);
    }

    @Test
    public void autoLoginAfterThePopThenTheDialogAfterLogout() throws Exception {
        saved("player4", "secret78");
        startAndInit();
        // Right after the tap only the pop is up, showing the account being logged in and a switch
        // button. The success line must not have printed yet.
        String out = run("tap demo_login", "show");
        assertTrue(out, out.contains("eltator_tv_pop_account: player4 正在登录..."));
        assertTrue(out, out.contains("eltator_btn_pop_swi: 切换账号"));
        assertFalse(out, out.contains("登录成功"));
        // The four-second wait lets the pop's delay run out: the pop closes, login finishes and
        // the float view appears.
        out = run("wait 4", "show");
        assertTrue(out, out.contains("window: - PopupWindow"));
        assertTrue(out, out.contains("demo_result: 登录成功: player4"));
        assertTrue(out, out.contains("eltator_float_view"));
        // Logout stores isautologin as false (checked in LoginTest), so the same login tap now
        // opens the dialog and no pop.
        out = run("tap demo_logout", "tap demo_login", "show");
        assertTrue(out, out.contains("window: + TwLoginDialog"));
        assertFalse(out, out.contains("PopupWindow"));
    }

    @Test
    public void switchAccountOnThePopOpensTheLoginDialog() throws Exception {
        saved("player5", "secret90");
        startAndInit();
        // Switch is tapped before the delay ends; the four-second wait then proves that no late
        // auto-login success prints.
        String out = run("tap demo_login", "tap eltator_btn_pop_swi", "wait 4", "show");
        assertTrue(out, out.contains("window: + TwLoginDialog"));
        assertFalse(out, out.contains("登录成功"));
    }

    @Test
    public void autoLoginNeedsTheSavedPassword() throws Exception {
        saved("player6", "secret11");
        // The account entry is still saved, but the eltator_password preference is blank, and that
        // alone sends the tap to the dialog.
        TwUtils.setSharePreferences(app, "eltator_password", "");
        startAndInit();
        String out = run("tap demo_login", "show");
        assertTrue(out, out.contains("window: + TwLoginDialog"));
        assertFalse(out, out.contains("PopupWindow"));
    }

    @Test
    public void oneClickLoginWithTheLineNumber() throws Exception {
        // Status 1 turns on one-click login, so the first tap shows the masked line number instead
        // of the account dialog.
        server.setOnceLoginStatus(1);
        startAndInit();
        String out = run("tap demo_login", "show");
        assertTrue(out, out.contains("138****1111"));
        // The account-login tap leads to the account dialog, whose phone-login link offers
        // one-click again. One-click logs in as "p" plus the full number: p13800001111 behind the
        // masked 138****1111.
        out = run("tap 账号登录", "show");
        assertTrue(out, out.contains("window: + TwLoginDialog"));
        out = run("tap eltator_tv_phonelogin", "show");
        assertTrue(out, out.contains("本机号码一键登录"));
        out = run("tap 本机号码一键登录", "show");
        assertTrue(out, out.contains("demo_result: 登录成功: p13800001111"));
        assertTrue(out, out.contains("eltator_float_view"));
    }

    @Test
    public void announcementsBeforeAndAfterLogin() throws Exception {
        // The first news answer makes the before-login notice dialog load the given page in its
        // web view.
        server.setNews(1, 1, host() + "/page/notice");
        startAndInit();
        String out = run("tap demo_login", "show");
        assertTrue(out, out.contains("window: + TwNoticeBeforeLoginDialog"));
        assertTrue(out, out.contains("eltator_web_view: " + host() + "/page/notice"));
        server.setNews(1, 2, host() + "/page/event");
        // The second answer is set before registering. Closing the web view removes the notice
        // dialog, and the wait gives the after-login request time to open the new page as a web
        // activity.
        out = run("tap eltator_web_close", "tap eltator_btn_register", "wait 5", "show");
        assertTrue(out, out.contains("window: - TwNoticeBeforeLoginDialog"));
        assertTrue(out, out.contains("started: com.eltator.gamesdk.activity.TwDialogWebActivity action=390 aspect_ratio=0 url=" + host() + "/page/event"));
    }

    @Test
    public void noAnnouncementWhenShowIsZero() throws Exception {
        // With the server's default news answer the request still goes out, but neither the dialog
        // nor the web activity appears.
        startAndInit();
        String out = run("tap demo_login", "show");
        assertTrue(server.requests().contains("/sdk/api news"));
        assertFalse(out, out.contains("TwNoticeBeforeLoginDialog"));
        assertFalse(out, out.contains("TwDialogWebActivity"));
    }

    @Test
    public void realNameVerificationAfterAutoLogin() throws Exception {
        saved("player7", "secret22");
        server.setVerifyRequired("player7");
        startAndInit();
        // The server marks player7 as needing verification, so the verification dialog opens once
        // the pop's auto-login ends.
        String out = run("tap demo_login", "wait 4", "show");
        assertTrue(out, out.contains("window: + TwAuthenticationDialog"));
        // The SDK's user object is gone, the login answer is kept: the requests go out without its token.
        TWSDK.getInstance().setUserNull();
        SPUtils.remove(app, "usr_session");
        // "contact": the customer-service dialog opens the online support (the QQ page) at once and closes.
        out = run("tap eltator_account_btn_contact");
        assertTrue(out, out.contains("started: android.intent.action.VIEW " + host() + "/page/qq"));
        out = run("back", "tap eltator_btn_submit");
        assertTrue(out, out.contains("toast: 请输入真实姓名"));
        out = run("type eltator_et_authentication 张三", "tap eltator_btn_submit");
        assertTrue(out, out.contains("toast: 请输入身份证号"));
        // The subscriber is registered only now, so it counts only what the final submit produces.
        Events seen = new Events();
        EventBus.getDefault().register(seen);
        run("type eltator_et_input_id 11010519491231002X");
        // The game goes to the background (its state saved) while the answer is on its way.
        Activity game = (Activity) TwBaseInfo.gContext;
        DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag("twAuthenticationDialog");
        // Submit is clicked directly on the dialog found by its tag rather than through run, so
        // the save-state call lands before the answer is handled.
        dialog.getDialog().findViewById(TwUtils.addRInfo("id", "eltator_btn_submit")).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(game, new Bundle());
        out = run("show");
        // Even though state was saved while the request was in flight, the answer still shows
        // success and closes the dialog, with no request-failure toast.
        assertFalse(out, out.contains("toast: 请求数据失败"));
        assertTrue(out, out.contains("toast: 认证成功"));
        assertTrue(out, out.contains("window: - TwAuthenticationDialog"));
        // The login answer held in TwBaseInfo gets fcm "1", although the user object and the
        // session were cleared.
        assertEquals("1", TwBaseInfo.gTwLoginReturn.getFcm());
        EventBus.getDefault().unregister(seen);
        // The count of 2 covers each AuthenticationEvent and each successful AntiOauthEvent posted
        // by the submit.
        assertEquals(2, seen.count);
    }

    /**
     * EventBus subscriber found by the onEvent method names. Count only grows: on every
     * AuthenticationEvent, and on an AntiOauthEvent only when isSuccess is true.
     */
    public static class Events {
        int count;

        public void onEvent(AntiOauthEvent e) {
            if (e.isSuccess()) count++;
        }

        public void onEvent(AuthenticationEvent e) {
            count++;
        }
    }

    @Test
    public void realNameConditionsAfterLoginAndBeforePay() throws Exception {
        // The two checks are called on a plain activity, and clear reads back whether they added
        // the dialog under its tag.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The fcm column is raw JSON, so "null" gives a null fcm. Row one shows the dialog at both
        // points. Row two (fcm "1"), row three (is_verify 0) and the null row show nothing. Row
        // four (login 0) holds only before pay, and row five (p 0) shows only after login.
        String[][] cases = { // fcm, is_verify, login, p, shown after login, held before pay
                {"\"0\"", "1", "1", "1", "true", "true"},
                {"\"1\"", "1", "1", "1", "false", "false"},
                {"\"0\"", "0", "1", "1", "false", "false"},
                {"\"0\"", "1", "0", "1", "false", "true"},
                {"\"0\"", "1", "1", "0", "true", "false"},
                {"null", "1", "1", "1", "false", "false"},
        };
        for (String[] c : cases) {
            // Row one builds {"fcm":"0","is_verify":1,"is_force":{"login":1,"p":1}} and parses it
            // into the shared login answer.
            TwBaseInfo.gTwLoginReturn = JsonUtils.fromJson("{\"fcm\":" + c[0] + ",\"is_verify\":" + c[1]
                    + ",\"is_force\":{\"login\":" + c[2] + ",\"p\":" + c[3] + "}}", LoginReturn.class);
            TwAuthenticationNoticeDialog.checkAuthenticationAfterLogin(a);
            // Each message is the row joined by commas, naming the failing case. Clearing after
            // each check keeps the next check from finding an old dialog.
            assertEquals(String.join(",", c), Boolean.parseBoolean(c[4]), clear(a));
            // Before pay, the return value and whether the dialog appeared must both match the
            // held column.
            assertEquals(String.join(",", c), Boolean.parseBoolean(c[5]), TwAuthenticationNoticeDialog.checkAuthenticationBeforePay(a));
            assertEquals(String.join(",", c), Boolean.parseBoolean(c[5]), clear(a));
        }
    }

    /** Whether the verification dialog was shown; removes it. */
    private static boolean clear(Activity a) {
        // Pending transactions run first so that a dialog just added can be found by its tag.
        // commitNow removes it at once.
        a.getFragmentManager().executePendingTransactions();
        android.app.Fragment f = a.getFragmentManager().findFragmentByTag("twAuthenticationDialog");
        if (f != null) a.getFragmentManager().beginTransaction().remove(f).commitNow();
        return f != null;
    }

    @Test
    public void accountUpgradeCheckAfterLogin() throws Exception {
        // An upgrade answer of 1 lands in TwBaseInfo.isHaveAccountUpgrade once quick register logs
        // in; the base class resets it to 0 after each test.
        server.setAccountUp(1);
        startAndInit();
        quickRegister();
        assertTrue(server.requests().contains("/sdk/api accountUp"));
        assertEquals(1, TwBaseInfo.isHaveAccountUpgrade);
    }
}

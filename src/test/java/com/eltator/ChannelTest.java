/*
 * Packs the app for a channel id through manifest metadata before launch, then feeds sign-in
 * answers straight into TWSDK.onLoginResult or drives a whole channel through the demo. An answer
 * without a user id reaches the listener as an error, while a full one reaches the game as
 * c<channel>_<userId> and is also written to the session and the log. Channel 99 signs in, pays,
 * logs out and exits through its plug-ins. With the flag false, the extLogin request still goes
 * out but no user results.
 */
package com.eltator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.callback.LoginForResultListern;
import com.eltator.gamesdk.utils.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Channel sign-in through TWSDK.onLoginResult, and the channel plug-ins. */
public class ChannelTest extends DeviceTestBase {

    /** Packs the app for that channel (manifest ELTATOR_CHANNELID) before it starts. */
    private void packForChannel(int id) {
        // Writes into the package info that Robolectric holds, so it has to run before
        // startAndInit.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putInt("ELTATOR_CHANNELID", id);
    }

    @Test
    public void channelSignInReachesTheGameAndRefusalReachesTheListener() throws Exception {
        packForChannel(56);
        startAndInit();
        final List<String> results = new ArrayList<>();
        TWSDK.getInstance().setLoginForResultListern(new LoginForResultListern() {
            public void onSucceed(TwUser user) {
                results.add("ok " + user.getUsername());
            }

            public void onError(int code, String msg) {
                results.add("error " + code + " " + msg);
            }
        });
        // Only uname and no user id: a toast, error code 0 to the listener, and no success line.
        TWSDK.getInstance().onLoginResult("{\"uname\":\"nobody\"}", true);
        String out = run("show");
        assertTrue(out, out.contains("toast: 渠道登录验证失败"));
        assertFalse(out, out.contains("登录成功"));
        TWSDK.getInstance().onLoginResult("{\"userId\":\"5001\",\"uname\":\"小明\"}", true);
        out = run("show", "show");
        // The entering message must print before the success line. The name joins the channel and
        // the user id: 56 and 5001 give c56_5001.
        assertTrue(out, out.contains(": 正在进入...") && out.indexOf(": 正在进入...") < out.indexOf("demo_result: 登录成功: c56_5001"));
        assertEquals("[error 0 渠道登录验证失败, ok c56_5001]", results.toString());
        // The saved session keeps the channel's own user id as sdkUserID.
        assertTrue(((String) SPUtils.get(app, "usr_session", "")).contains("\"sdkUserID\":\"5001\""));
        String log = ShadowLog.getLogsForTag("eltator").toString();
        assertTrue(log, log.contains("logreport login [c56_5001"));
        assertTrue(log, log.contains("logreport extension [{\"ext_type\":\"retained_ext\",\"uname\":\"c56_5001\"}]"));
    }

    @Test
    public void anotherChannelSignsInPaysLogsOutAndExitsThroughItsPlugins() throws Exception {
        packForChannel(99);
        // With channel 99, login, pay and logout return from its plug-ins with pay 11 and logout
        // 8, and the server's order stays unpaid.
        server.setPlatform("0");
        String out = startAndInit();
        assertTrue(out, out.contains("demo_result: 初始化结果: 1"));
        out = run("tap demo_login", "show");
        assertTrue(out, out.contains("demo_result: 登录成功: c99_80001"));
        out = run("type demo_amount 6", "tap demo_pay", "show");
        assertTrue(out, out.contains("demo_result: 支付结果: 11"));
        assertFalse(server.isPaid(server.orderIds().get(0)));
        out = run("tap demo_logout", "show");
        assertTrue(out, out.contains("demo_result: 注销结果: 8"));
        out = run("tap demo_exit");
        assertTrue(out, out.contains("finished: MainActivity"));
        // Exit finishes the activity, and no unlogin request goes to the server.
        assertFalse(server.requests().toString(), server.requests().contains("/sdk/api unlogin"));
    }

    @Test
    public void withTheFlagOffTheSignInNeverReachesTheGame() throws Exception {
        startAndInit();
        // With false the SDK still sends extLogin, but neither the demo nor getUser sees a user.
        TWSDK.getInstance().onLoginResult("{\"uid\":\"5002\"}", false);
        String out = run("show");
        assertTrue(server.requests().contains("/sdk/api extLogin"));
        assertFalse(out, out.contains("登录成功"));
        assertNull(TWSDK.getInstance().getUser());
    }
}

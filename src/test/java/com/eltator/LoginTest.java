/*
 * Exercises the login dialog from the demo: account login with a wrong and then a right password,
 * an empty field, quick register, SMS phone login, logout with exit, and a password given as its
 * 32-character hash. Two tests read local storage directly. Saved accounts fill the account field
 * even when the server is down. LoginInfoUtils keeps one entry per name, the latest last, with
 * names in a shared file and passwords kept apart.
 */
package com.eltator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.net.utilss.MD5;
import com.eltator.gamesdk.utils.Constants;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** Account login, quick register, phone login, logout and exit from the demo. */
public class LoginTest extends DeviceTestBase {

    @Test
    public void accountLoginRefusesAWrongPasswordThenLogsIn() throws Exception {
        // A refused password leaves the dialog open, so accountLogin can retry in place. The saved
        // account preference then holds the name.
        server.registerAccount("player1", "secret12");
        startAndInit();
        String out = signIn("player1", "wrong999");
        assertTrue(out, out.contains("toast: 账号或密码错误"));
        assertFalse(out, out.contains("登录成功"));
        out = accountLogin("player1", "secret12");
        assertTrue(out, out.contains("demo_result: 登录成功: player1"));
        assertTrue(out, out.contains("window: - TwLoginDialog"));
        assertEquals("player1", TwUtils.getStringKeyForValue(app, "eltator_account"));
    }

    @Test
    public void anEmptyFieldToastsItsHintAndSendsNothing() throws Exception {
        startAndInit();
        run("tap demo_login", "tap eltator_tv_alreadyaccount");
        // The count is taken after the dialog opens, so requests made while opening don't count.
        // The missing password must stop the submit before anything is sent.
        int before = server.requests().size();
        String out = run("type eltator_et_account player1", "tap eltator_btn_login");
        assertTrue(out, out.contains("toast: 请输入密码"));
        assertEquals(before, server.requests().size());
    }

    @Test
    public void quickRegisterCreatesTheAccountAndLogsIn() throws Exception {
        startAndInit();
        String out = run("tap demo_login", "tap eltator_btn_register", "show");
        // The generated name is only known afterwards, from the eltator_account preference.
        String account = TwUtils.getStringKeyForValue(app, "eltator_account");
        assertTrue(server.hasAccount(account));
        assertTrue(out, out.contains("demo_result: 登录成功: " + account));
        assertTrue(out, out.contains("window: + TwRegisterQuickDialog"));
        // The quick-register dialog stays up until its own timer closes it, and five seconds cover
        // that timer.
        out = run("wait 5");
        assertTrue(out, out.contains("window: - TwRegisterQuickDialog"));
    }

    @Test
    public void phoneLoginWithTheSmsCode() throws Exception {
        startAndInit();
        run("tap demo_login", "tap eltator_tv_phonelogin", "type eltator_et_phone 13800138000");
        // The server keeps the code it sent. A wrong code is refused, then lastSmsCode supplies
        // the right one, and the account becomes "p" plus the number.
        String out = run("tap eltator_btn_get_code");
        assertTrue(out, out.contains("toast: 验证码已发送"));
        out = run("type eltator_et_code 000000", "tap eltator_btn_phone_login");
        assertTrue(out, out.contains("toast: 验证码错误"));
        out = run("type eltator_et_code " + server.lastSmsCode("13800138000"), "tap eltator_btn_phone_login", "show");
        assertTrue(out, out.contains("demo_result: 登录成功: p13800138000"));
    }

    @Test
    public void logoutThenExit() throws Exception {
        startAndInit();
        quickRegister();
        // Logout reports 8 and removes every dialog and the float view.
        String out = run("tap demo_logout", "show");
        assertTrue(out, out.contains("demo_result: 注销结果: 8"));
        assertFalse(out, out.contains("[Dialog]"));
        assertFalse(out, out.contains("TwFloatViewManager"));
        // The default is true, so only a stored false passes.
        assertEquals(false, SPUtils.get(app, "isautologin", true));
        out = run("tap demo_exit");
        assertTrue(out, out.contains("finished: MainActivity"));
    }

    @Test
    public void aThirtyTwoCharacterPasswordIsSentAsItsHash() throws Exception {
        server.registerAccount("player2", "secret34");
        startAndInit();
        // A 32-character input goes through as an already hashed password: the hash of secret34
        // logs in as if secret34 had been typed.
        String out = signIn("player2", MD5.getMD5String("secret34"));
        assertTrue(out, out.contains("demo_result: 登录成功: player2"));
    }

    @Test
    public void savedAccountsOpenTheAccountViewAndServerDownKeepsThem() throws Exception {
        // isautologin off means the tap opens the dialog rather than the pop. The server stops
        // after init, so the login-time request fails with the network toast while the saved name
        // still fills the account field.
        LoginInfoUtils.addLoginInfoToSDCard(app, "player3", "secret56", true);
        SPUtils.put(app, "isautologin", false);
        startAndInit();
        server.stop();
        String out = run("tap demo_login", "show");
        assertTrue(out, out.contains("toast: 网络连接失败，请检查网络"));
        assertTrue(out, out.contains("eltator_et_account: player3"));
    }

    @Test
    public void loginInfoKeepsOneEntryPerAccountTheLatestLast() throws Exception {
        LoginInfoUtils.addLoginInfoToSDCard(app, "a1", "p1", true);
        LoginInfoUtils.addLoginInfoToSDCard(app, "b2", "p2", false);
        // a1 is saved a second time with a new password, which replaces its entry and moves it to
        // the end.
        LoginInfoUtils.addLoginInfoToSDCard(app, "a1", "p3", true);
        // The shared file on external storage keeps the names only; the passwords stay in the app's own folder.
        String shared = new String(Files.readAllBytes(Paths.get(Constants.ACCOUNT_FILE_PATH)), StandardCharsets.UTF_8);
        // The shared file holds the name a1 but not its password p3.
        assertTrue(shared, shared.contains("a1") && !shared.contains("p3"));
        // No folder named after the package is made on external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), app.getPackageName()).exists());
        List<LoginInfo> list = LoginInfoUtils.getLoginInfoFormSDCard(app);
        assertEquals(2, list.size());
        assertEquals("b2", list.get(0).getU());
        // b2 was saved with false, so its password is empty.
        assertEquals("", list.get(0).getP());
        assertEquals("a1", list.get(1).getU());
        assertEquals("p3", list.get(1).getP());
        // The entry written last, a1, is the one returned as last.
        assertEquals("a1", LoginInfoUtils.getLastLoginInfo(app, list).getU());
        // Deleting a1 leaves only b2.
        LoginInfoUtils.delAccountFormSDCard(app, "a1");
        assertEquals(1, LoginInfoUtils.getLoginInfoFormSDCard(app).size());
    }
}

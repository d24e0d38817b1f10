/*
 * Robolectric tests of start-up and SDK init against a local test server. They cover loading the
 * config, installing the crash handler, init with the agreement and permissions granted, local
 * denial, denial after the agreement leading to settings, refusing the agreement, and uploading
 * the crash log. run executes scripted steps such as tapping views, denying permissions, pressing
 * back and showing the screen, and returns the text. The checks read that text, the stored
 * preferences and the server's request list.
 */
package com.eltator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.dialog.TwCommomDialog;
import com.eltator.gamesdk.utils.SPUtils;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;

public class AppStartAndInitTest extends DeviceTestBase {

    @Test
    public void appStartLoadsConfigAndInstallsTheCrashHandler() {
        // The app ID 917 also appears in the "tanwanflag917" preference key checked in the init
        // test.
        assertEquals(917, TWSDK.getInstance().getAppID());
        assertEquals(app, TWSDK.getInstance().getApplication());
        // The default handler's package shows that the crash handler was installed when the
        // application started.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler().getClass().getName().startsWith("com.zeda.crash"));
    }

    @Test
    public void initWithAgreementAndPermissionsAllowed() throws Exception {
        String out = startAndInit();
        // The output is the assertion message, so a failure prints the whole screen dump.
        assertTrue(out, out.contains("demo_result: 初始化结果: 1"));
        // Accepting the agreement stores "1", as PermissionDataManager does in onAgree.
        assertEquals("1", SPUtils.get(app, "agreement", ""));
        assertTrue(((String) SPUtils.get(app, "INITLOGINDATA", "")).contains("onceLoginStatus"));
        assertEquals("yes", SPUtils.get(app, "tanwanflag917", "no"));
        assertTrue(((String) SPUtils.get(app, "event_info", "")).contains("event"));
        assertTrue(server.requests().toString(), server.requests().contains("/sdk/log install"));
    }

    @Test
    public void initFinishesWhenLocalPermissionsAreDenied() throws Exception {
        // With this server setting, init takes the path that requests permissions locally instead
        // of showing the agreement.
        server.setUserOnceDetail(false);
        device.launch();
        String out = run("deny", "show");
        assertTrue(out, out.contains("demo_result: 初始化结果: 1"));
        // Even after a denial, init reports 1 and user_guidance is stored as false.
        assertEquals(false, SPUtils.get(app, "user_guidance", true));
    }

    @Test
    public void deniedAfterAgreementShowsTheMissingPermissionDialogAndInitGoesOn() throws Exception {
        device.launch();
        // The agreement is accepted, then the permission prompt is denied, which brings up the
        // dialog for missing permissions.
        String out = run("tap eltator_btn_agree", "deny", "show");
        assertTrue(out, out.contains("缺少权限"));
        // The left button opens the app-details settings screen, and going back returns through
        // the settings request code so init can finish.
        out = run("tap eltator_tv_dialog_lift", "back", "show");
        assertTrue(out, out.contains("android.settings.APPLICATION_DETAILS_SETTINGS"));
        assertTrue(out, out.contains("demo_result: 初始化结果: 1"));
        // The closed dialog keeps no hold on the game's Activity.
        TwCommomDialog closed = ReflectionHelpers.getStaticField(TwCommomDialog.class, "defaultInstance");
        // The static dialog instance must drop its context and listener when closed, so the
        // Activity is not kept alive.
        assertNull(ReflectionHelpers.getField(closed, "mContext"));
        assertNull(ReflectionHelpers.getField(closed, "leftClickListener"));
    }

    @Test
    public void refusingTheAgreementEndsTheGameWithoutStoringIt() throws Exception {
        device.launch();
        // Rejecting finishes the Activity before any login_init request is made.
        run("tap eltator_btn_reject");
        // Nothing is stored, so the agreement dialog would appear again on the next launch.
        assertEquals("", SPUtils.get(app, "agreement", ""));
        assertFalse(server.requests().contains("/sdk/api login_init"));
    }

    @Test
    public void crashLogIsUploadedThenDeleted() throws Exception {
        // The same path that TwCrashHandlerInfoUtils reads and deletes.
        File log = new File(app.getFilesDir(), "eltator_crash/crash.log");
        // mkdirs returns false when the directory already exists, so isDirectory covers that case.
        assertTrue(log.getParentFile().mkdirs() || log.getParentFile().isDirectory());
        try (FileWriter w = new FileWriter(log)) {
            w.write("java.lang.IllegalStateException: boom");
        }
        startAndInit();
        // Request entries are written as path, space, action; this one matches an errorlog request
        // with an empty action.
        assertTrue(server.requests().contains("/sdk/errorlog "));
        // The log must be gone after a successful upload so that it is not sent again.
        assertFalse(log.exists());
        assertNotNull(SPUtils.get(app, "SIMULATOR", ""));
    }
}

package com.eltator;

import android.app.Application;

import com.eltator.device.Session;
import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.standin.PlatformServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Drives the demo app through the device stand-in, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class DeviceTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected Session device;
    protected PlatformServer server;

    @Before
    public void startServer() throws Exception {
        // A new session and server for every test, so server state never carries over.
        device = new Session();
        device.startServer();
        server = device.server;
    }

    @After
    public void stopServer() throws Exception {
        // The register dialog closes itself on a real-time timer: close it now, not inside the next test.
        if (device.exec("show").contains("[TwRegisterQuickDialog]")) {
            device.exec("tap eltator_iv_close_dia");
        }
        server.stop();
        // The shared account file's path is fixed for the whole sandbox, so it outlives the test.
        new java.io.File(com.eltator.gamesdk.utils.Constants.ACCOUNT_FILE_PATH).delete();
        // The SDK's singletons outlive one test inside Robolectric's sandbox: start the next one fresh.
        String[][] statics = {
                {"com.eltator.game.sdk.TWSDK", "instance"},
                {"com.eltator.game.sdk.TWPluginFactory", "instance"},
                {"com.eltator.game.sdk.connect.TwConnectSDK", "mInstance"},
                {"com.eltator.gamesdk.TwLoginControl", "mLoginControl"},
                {"com.eltator.gamesdk.dialog.TwCommomDialog", "defaultInstance"},
                {"com.eltator.gamesdk.dialog.TwShowBindPhoneTipsDialog", "defaultInstance"},
                {"com.eltator.gamesdk.widget.TwLoadingDialog", "sDialog"},
                {"com.eltator.gamesdk.net.status.TwBaseInfo", "gChannelId"},
                {"com.eltator.gamesdk.net.status.TwBaseInfo", "gTwLoginReturn"},
                {"com.eltator.gamesdk.net.status.TwBaseInfo", "des"},
                {"com.eltator.game.sdk.utils.IsFastClickUtils", "last"},
                {"com.eltator.game.sdk.plugin.EltatorUser", "instance"},
                {"com.eltator.game.sdk.plugin.EltatorPay", "instance"},
                {"com.eltator.gamesdk.net.image.ImageLoader", "sInstance"},
                {"com.eltator.gamesdk.TwControlCenter", "instance"},
                {"com.eltator.gamesdk.bindphone.BindPhoneSwitchManager", "instance"},
                {"de.greenrobot.event.EventBus", "defaultInstance"},
        };
        // Nulling each field makes the next getInstance build a new object. A wrong class or field
        // name fails the tear-down instead of being skipped.
        for (String[] f : statics) {
            ReflectionHelpers.setStaticField(Class.forName(f[0]), f[1], null);
        }
        // This flag is set back to "0" rather than null.
        ReflectionHelpers.setStaticField(Class.forName("com.eltator.game.sdk.connect.TwConnectSDK"), "mLoginPlatformFlag", "0");
        // The float view manager itself is kept; only its view is cleared.
        ReflectionHelpers.setField(com.eltator.gamesdk.floatView.TwFloatViewManager.getInstance(), "mFloatView", null);
        // Pay flags left true by one test would otherwise block or alter the pay flow in the next.
        ReflectionHelpers.setStaticField(Class.forName("com.eltator.gamesdk.utils.Constants"), "ISPAYCALLBACK", false);
        ReflectionHelpers.setStaticField(Class.forName("com.eltator.gamesdk.utils.Constants"), "TWPAYDIALOGSHOWING", false);
        ReflectionHelpers.setStaticField(Class.forName("com.eltator.gamesdk.net.status.TwBaseInfo"), "isHaveAccountUpgrade", 0);
    }

    /** Runs device commands in order and returns all they printed. */
    protected String run(String... lines) {
        // Outputs are joined in command order with no separator.
        StringBuilder b = new StringBuilder();
        for (String line : lines) {
            b.append(device.exec(line));
        }
        return b.toString();
    }

    /** Launches the demo and answers the agreement and the permission request. */
    protected String startAndInit() throws Exception {
        device.launch();
        // The agreement comes first, then the permission; the final show lets callers check the
        // init result.
        return run("tap eltator_btn_agree", "allow", "show");
    }

    /** Quick register from the demo's login, with time for each answer on a busy machine. */
    protected String quickRegister() {
        // The waits let the register answer and the auto-closing register dialog settle before the
        // caller checks anything.
        return run("tap demo_login", "wait 1", "tap eltator_btn_register", "wait 5");
    }

    /** Fills the open account login view and submits it. */
    protected String accountLogin(String user, String pwd) {
        return run("type eltator_et_account " + user, "type eltator_et_psd " + pwd, "tap eltator_btn_login", "show");
    }

    /** Account login from the demo's login button. */
    protected String signIn(String user, String pwd) {
        // Switches the login dialog from its default view to the account login view.
        run("tap demo_login", "tap eltator_tv_alreadyaccount");
        return accountLogin(user, pwd);
    }

    /** The server address the app is packed with (manifest ELTATOR_HOST). */
    protected String host() {
        // Read from the manifest metadata, so expected URLs follow whatever host the build is
        // packed with.
        return (String) TWHttpUtils.getObjectFromMateData(app, "ELTATOR_HOST");
    }
}

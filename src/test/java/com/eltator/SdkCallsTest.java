/*
 * Drives the demo app through the DeviceTestBase helpers, then reads SDK state straight from the
 * objects that TWSDK.getInstance(), TwConnectSDK.getInstance() and TwLoginControl.getInstance()
 * return, or from SPUtils. The tests cover the order of lifecycle calls forwarded to an activity
 * callback, the saved user and configured params after a register, and the role upload that
 * unlocks the red packet. They also cover the zero or empty defaults of an empty param map and the
 * logic channel read from an asset name.
 */
package com.eltator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eltator.game.sdk.TWActivityCallback;
import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.TWSDKParams;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.TwLoginControl;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Activity callbacks, the saved user and params, the game-info upload. */
public class SdkCallsTest extends DeviceTestBase {

    @Test
    public void theGamesLifecycleReachesTheActivityCallbacks() throws Exception {
        final List<String> calls = new ArrayList<>();
        // The dynamic proxy answers every TWActivityCallback method by recording its name and
        // returning null, so the list keeps the callbacks in the order they arrived.
        TWSDK.getInstance().setActivityCallback((TWActivityCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TWActivityCallback.class}, (p, m, a) -> {
                    calls.add(m.getName());
                    return null;
                }));
        startAndInit();
        run("tap demo_exit");
        // onRequestPermissionsResult must land between onResume and onPause; the exit tap then
        // gives the three teardown calls, and ArrayList.toString prints the list as "[a, b, ...]".
        assertEquals("[onCreate, onStart, onResume, onRequestPermissionsResult, onPause, onStop, onDestroy]", calls.toString());
    }

    @Test
    public void theSavedUserAndTheParams() throws Exception {
        server.setPassportCheck(1);
        startAndInit();
        assertTrue(TwConnectSDK.getInstance().isNeedVerification());
        run("tap demo_login", "tap eltator_btn_register");
        String account = TwUtils.getStringKeyForValue(app, "eltator_account");
        TWSDK sdk = TWSDK.getInstance();
        // After setUserNull, getUser still yields the account saved under eltator_account at
        // register, so it falls back to the stored account rather than giving no user.
        sdk.setUserNull();
        assertEquals(account, sdk.getUser().getUsername());
        assertEquals(917, sdk.getAppID());
        assertEquals("3bfa2ba903ffc08dab37add2f6c3d5c2", sdk.getAppKey());
        assertEquals(1, sdk.getCurrChannel());
        assertEquals("188", sdk.getSDKVersionCode());
    }

    @Test
    public void theDemoSubmitsItsRoleAfterLoginWhichOpensTheRedPacket() throws Exception {
        startAndInit();
        String out = quickRegister() + run("tap eltator_float_view", "tap eltator_gif_hongbao");
        assertTrue(server.requests().contains("/sdk/gameinfo game_info"));
        String kept = (String) SPUtils.get(app, "game_usr_info", "");
        assertTrue(kept, kept.contains("勇者"));
        assertFalse(out, out.contains("请先进入游戏"));
        assertTrue(out, out.contains("started: com.eltator.gamesdk.activity.TwDialogWebActivity"));
        assertEquals(1, TwLoginControl.getInstance().startUploadInfo("{\"roleid\":\"2\"}", "1700000000"));
    }

    @Test
    public void absentParamsReadAsZeroOrEmpty() {
        TWSDK sdk = TWSDK.getInstance();
        // An empty map means every key is missing; each getter must then fall back to 0 or an
        // empty string instead of failing.
        sdk.developInfo = new TWSDKParams(new HashMap<String, String>());
        assertEquals(0, sdk.getAppID());
        assertEquals("", sdk.getAppKey());
        assertEquals(0, sdk.getCurrChannel());
        assertEquals("", sdk.getSDKVersionCode());
    }

    @Test
    public void theLogicChannelIsTheSuffixOfTheChannelEntry() throws Exception {
        assertEquals(0, TWSDK.getInstance().getLogicChannel());
        // A channel package carries an asset "twchannel_<id>": add one to the installed app's assets.
        File apk = new File(app.getCacheDir(), "channel.apk");
        // The entry is empty; only its name counts, and the digits after twchannel_ become the
        // channel, here 1024.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/twchannel_1024"));
            zip.closeEntry();
        }
        // addAssetPath is a hidden AssetManager method, so it is reached by reflection; afterwards
        // the app's assets include the zip's entry.
        ReflectionHelpers.callInstanceMethod(app.getAssets(), "addAssetPath", ClassParameter.from(String.class, apk.getPath()));
        assertEquals(1024, TWSDK.getInstance().getLogicChannel());
    }
}

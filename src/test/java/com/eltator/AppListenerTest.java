/*
 * Robolectric tests of how the application reads listener class names from two meta-data keys. The
 * keys are written into the package info before the SDK reads them. The tests check that each
 * named listener then gets attach, create and configuration-changed calls. A leading "." in a name
 * resolves to a class in com.a.b.c.a, so ".Recorder" finds Recorder. Empty and unknown names are
 * skipped, and start-up still completes.
 */
package com.eltator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.a.b.c.a.Recorder;
import com.eltator.game.sdk.TWApplication;
import com.eltator.game.sdk.TWSDK;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** The application listeners named in the meta-data. */
@Config(application = AppListenerTest.App.class)
public class AppListenerTest extends DeviceTestBase {

    /** The game's listener named in TW_Game_Application. */
    public static class GameListener extends Recorder {
    }

    /** The app packed with these meta-data settings (set before the SDK reads them). */
    public static class App extends TWApplication {
        /**
         * Instance fields are set when the App is constructed, before attachBaseContext reads
         * them.
         */
        String proxies = ".Recorder", game = GameListener.class.getName();

        @Override
        public void attachBaseContext(Context base) {
            // The meta-data is changed in the shadowed package info before
            // super.attachBaseContext, so the SDK sees these values as if they came from the
            // manifest.
            Bundle meta = shadowOf(base.getPackageManager()).getInternalMutablePackageInfo(base.getPackageName()).applicationInfo.metaData;
            meta.putString("ELTATOR_APPLICATION_PROXY_NAME", proxies);
            meta.putString("TW_Game_Application", game);
            super.attachBaseContext(base);
        }
    }

    public static class BadNamesApp extends App {
        {
            // This initializer runs after App's field initializers and so replaces both names. The
            // leading comma gives an empty entry, and neither of the other names matches a class.
            proxies = ",com.eltator.NoSuchListener,.NoSuch";
            game = "";
        }
    }

    @After
    public void forget() {
        // calls is static and shared by every test, so clearing it keeps the order checks
        // independent.
        Recorder.calls.clear();
    }

    @Test
    public void listenersFollowTheApplication() throws Exception {
        device.launch();
        // A configuration change is sent by hand to trigger the changed hook.
        app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        // At each stage the proxy listener comes before the game listener, and every attach call
        // precedes every create call.
        assertEquals("[Recorder attach, GameListener attach, Recorder create, GameListener create, "
                + "Recorder changed, GameListener changed]", Recorder.calls.toString());
    }

    @Test
    @Config(application = BadNamesApp.class)
    public void emptyAndUnknownNamesAddNoListener() {
        app.onConfigurationChanged(new Configuration(app.getResources().getConfiguration()));
        assertEquals("[]", Recorder.calls.toString());
        // Bad names do not keep the application from being registered with TWSDK.
        assertSame(app, TWSDK.getInstance().getApplication());
    }
}

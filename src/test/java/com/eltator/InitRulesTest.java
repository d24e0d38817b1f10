/*
 * Checks four things: the HTTP client's error callbacks against the running server, SPUtils' typed
 * storage, InitBean read only from the cached INITLOGINDATA preference, and TWApplication skipping
 * SDK set-up outside the main process. It also checks that MDIDHelper answers only once. errorsOf
 * bridges the asynchronous client: it queues the request, keeps idling the main looper until a
 * callback records a code, then waits a little longer so a second callback would show up too.
 */
package com.eltator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.eltator.game.sdk.TWApplication;
import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.model.InitBean;
import com.eltator.gamesdk.utils.MDIDHelper;
import com.eltator.gamesdk.utils.SPUtils;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The HTTP layer's error paths, the preference types, the cached init answer and the main-process gate. */
public class InitRulesTest extends DeviceTestBase {

    /** Sends the request and returns every onError code it produced. */
    private List<Integer> errorsOf(String path, String action) throws InterruptedException {
        // Success is recorded as 1, so a single list can hold either outcome.
        final List<Integer> codes = new ArrayList<>();
        String url = host() + path;
        TwHttpUtils.getInstance().post().url(url).addDo(action).build().execute(new Callback<BaseData>(BaseData.class) {
            @Override
            protected void onNext(BaseData data) {
                codes.add(1);
            }

            @Override
            protected void onError(int code, String msg) {
                codes.add(code);
            }
        });
        // Up to 300 rounds of idling plus 10 ms sleep, roughly three seconds, for the first
        // callback to arrive.
        for (int i = 0; i < 300 && codes.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The extra 100 ms and idle let a duplicate callback land, so each test can require
        // exactly one entry.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        return codes;
    }

    @Test
    public void eachFailureReachesOnErrorOnceWithItsCode() throws Exception {
        // An unknown action gives 0, a path outside the API gives -10086, and a stopped server
        // gives -1, each exactly once.
        assertEquals(Collections.singletonList(0), errorsOf("/sdk/api", "no_such_request"));
        assertEquals(Collections.singletonList(-10086), errorsOf("/page/privacy", ""));
        server.stop();
        assertEquals(Collections.singletonList(-1), errorsOf("/sdk/api", "init_before"));
    }

    @Test
    public void preferencesKeepTheirTypes() {
        // assertEquals compares boxed objects, so each value must come back as the type it was put
        // with: 7 as Integer, 9L as Long, 1.5f as Float.
        SPUtils.put(app, "s", "text");
        SPUtils.put(app, "i", 7);
        SPUtils.put(app, "b", true);
        SPUtils.put(app, "f", 1.5f);
        SPUtils.put(app, "l", 9L);
        assertEquals("text", SPUtils.get(app, "s", ""));
        assertEquals(7, SPUtils.get(app, "i", 0));
        assertEquals(true, SPUtils.get(app, "b", false));
        assertEquals(1.5f, SPUtils.get(app, "f", 0f));
        assertEquals(9L, SPUtils.get(app, "l", 0L));
    }

    @Test
    public void initBeanComesFromTheCacheOnly() {
        // With no cached preference obj returns null. Once INITLOGINDATA holds JSON, the fields
        // are parsed from it.
        assertNull(InitBean.obj(app));
        SPUtils.put(app, "INITLOGINDATA", "{\"ret\":1,\"onceLoginStatus\":1,\"regHidden\":1}");
        InitBean bean = InitBean.obj(app);
        assertNotNull(bean);
        assertEquals(1, bean.getOnceLoginStatus());
        assertEquals(1, bean.getRegHidden());
    }

    @Test
    public void anotherProcessSkipsTheSdkSetUp() {
        // The only process listed is the package's ":remote" one with this pid, so the application
        // cannot find itself as the main process.
        ActivityManager.RunningAppProcessInfo remote = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":remote", android.os.Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(remote));
        // The singleton is reset so that getSDKParams reflects only this attach.
        ReflectionHelpers.setStaticField(TWSDK.class, "instance", null);
        new TWApplication().attachBaseContext(app.getBaseContext());
        assertNull(TWSDK.getInstance().getSDKParams());
        // No process list at all (a restricted device): not the main process either, and no crash.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.emptyList());
        new TWApplication().attachBaseContext(app.getBaseContext());
        assertNull(TWSDK.getInstance().getSDKParams());
    }

    @Test
    public void theDeviceIdsReachInitOnlyOnce() throws Exception {
        final List<String> answers = new ArrayList<>();
        MDIDHelper helper = new MDIDHelper(app, new MDIDHelper.MDIDCallBack() {
            public void MDIDValid(String oaid, String vaid, String aaid) {
                answers.add(oaid);
            }
        });
        // The two-second timeout answers first; the identifier service's own answer comes after it.
        helper.OnSupport(true, null);
        helper.start();
        helper.join(5000);
        // Within the five-second join exactly one answer must arrive: the empty oaid.
        assertEquals(Collections.singletonList(""), answers);
    }
}

/*
 * Looks up the device identifiers (OAID, VAID, AAID) through the MDID SDK on its own
 * HandlerThread. It reports them once through MDIDCallBack, or reports empty strings on failure or
 * timeout. After start(), onLooperPrepared builds the handler and posts a search message. That
 * message schedules a 100 ms tick and calls getDeviceIds, which starts the SDK with this object as
 * listener. When the ticks add up past 2000 ms, OnSupport(true, null) is forced. OnSupport takes
 * the callback under the object lock and quits the thread, so only the first of the SDK answer, an
 * init failure or the timeout is reported.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MDIDHelper extends HandlerThread implements IIdentifierListener {

    public static class Pre{
        /**
         * Calls JLibrary.InitEntry only on API 29 and later. Any exception is printed and
         * swallowed, so the caller gets no sign of failure.
         */
        public static void InitEntry(Context context){
            if(Build.VERSION.SDK_INT >= 29) {
                try {
                    JLibrary.InitEntry(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Called at most once per helper. Empty strings mean no identifiers were obtained.
     */
    public interface MDIDCallBack{
        void MDIDValid(String oaid, String vaid, String aaid);
    }

    private static final String TAG = "MDIDHelper1013";

    /**
     * Created on this thread's looper in onLooperPrepared and set back to null by removeMessages.
     * Null means the lookup has not started or has already finished.
     */
    private Handler handler;

    private Context context;

    private MDIDCallBack mdidCallBack;

    private final long TIME_LIMIT = 2000;//最大超时时间（2秒）

    private long TIME_COUNT = 0;//当前超时计数值
    private long TIME_COUNT_UNIT = 100;//每次超时计数间隔

    private long startTime = 0;//开始查询时间

    /**
     * Only stores the arguments. Nothing happens until start() runs the thread and its looper
     * calls onLooperPrepared.
     */
    public MDIDHelper(Context context, MDIDCallBack mdidCallBack) {
        super("MDID_THREAD");
        this.context = context;
        this.mdidCallBack = mdidCallBack;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        Log.d(TAG, "MDIDHelper thread onLooperPrepared");
        if (handler == null) {
            handler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        // Example: ticks arrive about every 100 ms. The count reaches 2000 on the
                        // twentieth tick and passes it only on the twenty-first, about 2.1 s after
                        // the search began.
                        case RenderMDIDMSG.MSG_TIME_COUNT:

                            TIME_COUNT += TIME_COUNT_UNIT;//每次加TIME_COUNT_UNIT ms

                            //取最新的进行超时判断
                            if (TIME_COUNT > TIME_LIMIT){//超时后按未获取到处理
                                OnSupport(true, null);
                            } else {
                                MDIDHelper.this.sendMessage(RenderMDIDMSG.MSG_TIME_COUNT, TIME_COUNT_UNIT);
                            }

                            break;
                        // Starts the countdown, then initialises the SDK on this thread. Ticks are
                        // handled only after getDeviceIds returns.
                        case RenderMDIDMSG.MSG_MDID_SEARCH:
                            MDIDHelper.this.sendMessage(RenderMDIDMSG.MSG_TIME_COUNT, TIME_COUNT_UNIT);

                            getDeviceIds(context);
                            break;
                    }
                }
            };
            // A delay of 0 runs the search as soon as the looper starts processing.
            sendMessage(RenderMDIDMSG.MSG_MDID_SEARCH, 0);
        }
    }

    /**
     * Synchronized with removeMessages, so nothing is posted to a handler while it is being torn
     * down. After teardown, the null check drops the message.
     */
    private synchronized void sendMessage(@RenderMDIDMSG int what, long timeDelayed) {
        if(handler != null) {
            handler.sendEmptyMessageDelayed(what, timeDelayed);
        }
    }

    /**
     * Clears pending ticks before quitting the looper. Setting handler to null makes later
     * sendMessage calls do nothing and lets this teardown run only once.
     */
    private synchronized void removeMessages() {//退出handler looper 线程
        if(handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
            quit();
            Log.d(TAG, "MDIDHelper thread quit");
        }
    }

    public void getDeviceIds(Context cxt) {
        Log.d(TAG, "MDIDHelper getDeviceIds");

        startTime = System.currentTimeMillis();
        int ret;

        // API 28 and later go through MdidSdkHelper.InitSdk; older versions build an MdidSdk
        // directly. Both register this object as the IIdentifierListener.
        if (Build.VERSION.SDK_INT >= 28) {
            ret = CallFromReflect(cxt);
        } else {
            ret = DirectCall(cxt);
        }

        long endTime = System.currentTimeMillis();
        long offset = endTime - startTime;

        Log.d(TAG, "MDIDHelper return value: " + String.valueOf(ret) + ", init offset :" + offset);

        // 初始化失败的返回码
        if (ret == 1008612
                || ret == 1008613
                || ret == 1008611
                || ret == 1008615) {
            // These four return codes count as failure, so the callback gets empty strings at once
            // instead of waiting for the timeout. Any other code leaves the answer to the listener
            // or to the countdown.
            OnSupport(false, null);
        }
    }

    private int CallFromReflect(Context cxt) {//adapt for api >= 28
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    private int DirectCall(Context cxt) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(cxt, this);
    }

    @Override
    public synchronized void OnSupport(boolean isSupport, IdSupplier supplier) {
        // Only the first answer (the timeout's or the SDK's) is handed on.
        MDIDCallBack mdidCallBack = this.mdidCallBack;
        // Clearing the field first means a second OnSupport call, whether from the timeout or a
        // late SDK answer, finds null and reports nothing.
        this.mdidCallBack = null;
        // Quits the thread on every path, including the timeout call made from the thread itself.
        removeMessages();

        // The timeout passes isSupport true with a null supplier, which falls to the empty-string
        // branch.
        if (isSupport && supplier != null){
            String oaid = supplier.getOAID();
            String vaid = supplier.getVAID();
            String aaid = supplier.getAAID();
            StringBuilder builder = new StringBuilder();
            builder.append("support: ").
                    append(isSupport ? "true" : "false").
                    append("\n");
            builder.append("oaid: ").append(oaid).append("\n");
            builder.append("vaid: ").append(vaid).append("\n");
            builder.append("aaid: ").append(aaid).append("\n");
            String idstext = builder.toString();

            Log.d(TAG, "MDIDHelper idstext value: " + idstext);

            if (mdidCallBack != null){
                mdidCallBack.MDIDValid(oaid, vaid, aaid);
                // Elapsed time is measured from the start of getDeviceIds, so it covers SDK
                // start-up and the lookup.
                long endTime = System.currentTimeMillis();
                long offset = endTime - startTime;
                Log.d(TAG, "MDIDHelper search offset: " + offset);
            }
        } else if (mdidCallBack != null) {
            mdidCallBack.MDIDValid("", "", "");
        }
    }

    /**
     * CLASS retention keeps this marker out of runtime reflection; it only marks which ints
     * sendMessage accepts. Interface fields are implicitly static and final.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface RenderMDIDMSG {
        int MSG_TIME_COUNT = 0x100;
        int MSG_MDID_SEARCH = 0x101;
    }
}

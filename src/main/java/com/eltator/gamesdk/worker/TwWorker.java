/*
 * Runs order checks on its own HandlerThread. checkOrderResult queues the pay-params JSON as a
 * delayed message keyed by an order hash. On the looper thread, query extracts the orderID and
 * posts a signed Payquery request. A successful reply deletes the saved order and reports code 10
 * to TWSDK. The Handler exists only after start, which the first checkOrderResult call triggers.
 */
package com.eltator.gamesdk.worker;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.sql.utils.OrderDbUtils;
import com.eltator.gamesdk.log.Log;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.service.BaseService;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.net.utilss.MD5;

import org.json.JSONObject;

/**
 * The order pool: re-checks a saved order with the server after a delay; paid → onResult(10) and the
 * order leaves the database, else it stays saved for the next initSDK.
 */
public class TwWorker extends HandlerThread {
    /**
     * Sent as the key parameter and also mixed twice into the flag hash.
     */
    private static final String KEY = "YOUR_PAY_QUERY_KEY";
    /**
     * Bound to this thread's looper and null until start, which is exactly what isStarted tests.
     */
    private Handler handler;

    public TwWorker(String name) {
        super(name);
    }

    public boolean isStarted() {
        return handler != null;
    }

    @Override
    public synchronized void start() {
        super.start();
        // getLooper blocks until the thread has prepared its looper, so the handler is built on a
        // live looper. Each message's obj is the pay-params string.
        handler = new Handler(getLooper(), msg -> {
            query((String) msg.obj);
            return true;
        });
    }

    /** Checks the order of payParamsJson after delayMs, replacing a pending check of the same order. */
    public void checkOrderResult(int orderHash, String payParamsJson, long delayMs) {
        if (!isStarted()) start();
        // The message's what field is the order hash, so removeMessages drops an earlier pending
        // check of the same order before the new one is queued.
        handler.removeMessages(orderHash);
        handler.sendMessageDelayed(Message.obtain(handler, orderHash, payParamsJson), delayMs);
    }

    private void query(String payParamsJson) {
        final String orderId;
        try {
            // optString gives "" when orderID is missing, so the request is still sent with an
            // empty order id; only JSON that does not parse stops here.
            orderId = new JSONObject(payParamsJson).optString("orderID");
        } catch (Exception e) {
            Log.e("TwWorker: bad pay params " + payParamsJson);
            return;
        }
        // The same timestamp feeds the sign, the time field and the flag. The flag is the MD5 of
        // the MD5 of (timestamp followed by KEY), with KEY appended again.
        long ts = System.currentTimeMillis();
        TwHttpUtils.getInstance().post().url(BaseService.ORDER_RESULT_CHECK).addDo("Payquery")
                .overWriteSign(MD5.getMD5String(TwBaseInfo.gAppKey + ts)).overWriteTime(ts + "")
                .addParams("orderid", orderId)
                .addParams("flag", MD5.getMD5String(MD5.getMD5String(ts + KEY) + KEY))
                .addParams("key", KEY)
                .build().execute(new Callback<BaseData>(BaseData.class) {
            @Override
            protected void onError(int code, String msg) {
                // On error the order stays in the database and no retry is scheduled here.
                Log.i("TwWorker: order " + orderId + " not paid yet: " + msg);
            }

            @Override
            protected void onNext(BaseData data) {
                // Only a successful reply removes the saved order, and then code 10 is reported.
                OrderDbUtils.getDefault().deleteOrder(TWSDK.getInstance().getApplication(), orderId);
                TWSDK.getInstance().onResult(10, "pay success");
            }
        });
    }
}

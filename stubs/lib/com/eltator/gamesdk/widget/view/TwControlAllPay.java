// Stand-in for the Alipay and UnionPay app SDKs: no pay app here, so every pay answers not done
// (PayResultEvent 11, "支付未完成") on the main thread and TwPayDialog re-queries the order.
package com.eltator.gamesdk.widget.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.eltator.mobile.eventbus.PayResultEvent;

import de.greenrobot.event.EventBus;

public class TwControlAllPay {
    private final Activity activity;
    private String alipayId;

    public TwControlAllPay(Activity activity) {
        this.activity = activity;
    }

    public void setAlipayId(String id) {
        alipayId = id;
    }

    public void alipay(String orderString) {
        unpaid("alipay " + orderString);
    }

    public void upmpPay(Activity activity) {
        unpaid("unionpay " + alipayId);
    }

    private void unpaid(String what) {
        Log.i("eltator", "pay app stand-in: " + what + " from " + activity.getLocalClassName() + ": not paid");
        new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(new PayResultEvent(11, "支付未完成")));
    }
}

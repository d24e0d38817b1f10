/*
 * Shows a top-centred popup while an automatic login is pending, and ends in one of two callbacks.
 * showPop() displays the bar and schedules this object's run() after 3000 ms on the main looper.
 * If the switch button is pressed first, onClick cancels that run and calls swiAccount().
 * Otherwise run() dismisses the bar and calls timeOutLogin(). The callback must be set before
 * either path can fire.
 */
package com.eltator.gamesdk.popwindows;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltator.gamesdk.dialog.callback.TwSwiAccountCallBack;
import com.eltator.gamesdk.utils.TwUtils;

/** Auto-login bar at the top: "<account> 正在登录..." for 3 s, then timeOutLogin(); "切换账号" calls swiAccount(). */
public class TwSwiAccountLoadingPop implements View.OnClickListener, Runnable {
    private final Activity mActivity;
    private final PopupWindow mPop;
    /**
     * Bound to the main looper, so run() and onClick execute on one thread and cannot overlap.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TwSwiAccountCallBack mCallBack;

    public TwSwiAccountLoadingPop(Activity activity) {
        mActivity = activity;
        View view = LayoutInflater.from(activity).inflate(TwUtils.addRInfo("layout", "eltator_pop_swiaccount"), null);
        TextView account = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_pop_account"));
        // The label joins the string resource eltator_account with a fixed suffix.
        account.setText(TwUtils.getStringKeyForValue(activity, "eltator_account") + " 正在登录...");
        view.findViewById(TwUtils.addRInfo("id", "eltator_btn_pop_swi")).setOnClickListener(this);
        mPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setTwSwiAccountCallBack(TwSwiAccountCallBack callBack) {
        mCallBack = callBack;
    }

    public void showPop() {
        mPop.showAtLocation(mActivity.getWindow().getDecorView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        // This object is the Runnable itself, so removeCallbacks(this) in onClick can find and
        // cancel this exact post.
        mHandler.postDelayed(this, 3000);
    }

    @Override
    public void run() {
        mPop.dismiss();
        mCallBack.timeOutLogin();
    }

    @Override
    public void onClick(View v) {
        // Cancelling first keeps the timeout from also firing after the user chose to switch.
        mHandler.removeCallbacks(this);
        mPop.dismiss();
        mCallBack.swiAccount();
    }
}

/*
 * Shows the account and password created by quick registration, saves a screenshot to the gallery
 * once the dialog is laid out, and closes itself after four seconds or when the close icon is
 * tapped. Callers pass the credentials as arguments under ACCOUNTTAG and PSDTAG, and call
 * setActivity before showing. The auto-close only fires while that Activity is set and not
 * finishing. Every dismissal reports a login for the current SDK user, clears the Activity and
 * stops the timer.
 */
package com.eltator.gamesdk.dialog;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.ScreenshotUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.logreport.LogReportUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class TwRegisterQuickDialog extends BaseDialogFragment implements View.OnClickListener {
    private String account;
    private String psd;
    private TextView eltator_account_hint;
    private TextView eltator_psd_hint;
    private ImageView eltator_iv_close_dia;
    /**
     * Argument keys read in initView; a missing bundle or key leaves the text empty.
     */
    public static String ACCOUNTTAG = "account";
    public static String PSDTAG = "psd";

    @Override
    public boolean checkIfNeedInitState() {
        return false;
    }

    private Activity mActivity;
    /**
     * Set in onDismiss so the timer task does not dismiss a dialog that has already closed.
     */
    private boolean isDismiss;

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_register_quick";
    }

    @Override
    public void initView(View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            account = bundle.getString(ACCOUNTTAG);
            psd = bundle.getString(PSDTAG);
        }
        eltator_account_hint = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_account_hint"));
        eltator_account_hint.setText(account);
        eltator_psd_hint = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_psd_hint"));
        eltator_psd_hint.setText(psd);
        eltator_iv_close_dia = (ImageView) view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(this);
        // A global layout callback fires after the views are measured and laid out, so the
        // screenshot includes the credentials; removing the listener afterwards limits it to one
        // shot.
        eltator_iv_close_dia.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // The global context is cast to Activity; an IOException is only printed, and
                    // the toast appears only after a successful save.
                    ScreenshotUtils.copytocustompicturelib((Activity) TwBaseInfo.gContext);
                    ToastUtils.toastShow(mActivity, "截图已存至相册");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                eltator_iv_close_dia.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        delayClose();
    }

    Timer timer = new Timer();

    /**
     * 4s后关闭注册弹窗
     */
    private void delayClose() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Activity activity = mActivity; // onDismiss may clear the field meanwhile
                if (activity != null && !activity.isFinishing()) {
                    // Runs on the Timer's own thread; a null fragment manager means the fragment
                    // is detached. dismissAllowingStateLoss avoids an exception if the Activity
                    // state was already saved.
                    if (getFragmentManager() != null && !isDismiss) {
                        dismissAllowingStateLoss();
                    }
                }
                // Cancels only this task, not the timer.
                cancel();
            }
        };
        timer.schedule(timerTask, 4 * 1000);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reports the login on every dismissal, whether by tap or by the timer.
        LogReportUtils.getDefault().onLoginReport(TWSDK.getInstance().getUser().getUsername(), TWSDK.getInstance().getUser().getUserID());
        mActivity = null;
        isDismiss = true;
        // Stops a still-pending close task when the user closes the dialog first.
        timer.cancel();
        timer = null;

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}

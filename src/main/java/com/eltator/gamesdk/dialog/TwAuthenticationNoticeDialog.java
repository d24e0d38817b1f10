/*
 * Decides from the shared login result whether real-name verification is required, and defines the
 * prompt that offers verification or lets the player skip it. Both static checks need Fcm "0" and
 * is_verify 1 together with a force flag, login for the login check and p for the pay check. When
 * they pass, they open TwAuthenticationDialog directly rather than this prompt. The prompt's text
 * changes to the pay message only when setTips_Pay(true) is called before its view is built.
 */
package com.eltator.gamesdk.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * 防沉迷 - 提示认证弹窗(提示实名认证)
 *
 * Prompt that asks the player to go through real-name verification, or to skip it.
 */
public class TwAuthenticationNoticeDialog extends BaseDialogFragment implements View.OnClickListener {
    private Button eltator_btn_authenticate;
    private Button eltator_btn_authenticate_dismiss;
    private ImageView eltator_iv_close_dia;
    private TextView eltator_txt_authentication_content;
    /**
     * This is read only in initView, so it has to be set before the dialog is shown.
     */
    private boolean isTips_Pay = false;

    /**
     * 登录成功或者进入游戏判断
     */
    public static void checkAuthenticationAfterLogin(Activity activity) {

        // Example: Fcm "0", is_verify 1 and login flag 1 open the form, while Fcm "1" (set after a
        // successful verification) opens nothing. A null Fcm also opens nothing.
        if(TwBaseInfo.gTwLoginReturn != null && TwBaseInfo.gTwLoginReturn.getFcm()!=null && TwBaseInfo.gTwLoginReturn.getFcm().equals("0") && TwBaseInfo.gTwLoginReturn.getIs_verify() == 1 && TwBaseInfo.gTwLoginReturn.getIs_force().getLogin() == 1) {
            TwAuthenticationDialog.checkAndShow(activity.getFragmentManager());
        }
    }

    /**
     * 支付判断
     */
    public static boolean checkAuthenticationBeforePay(Activity activity) {

        // As in the login check, a null Fcm is treated as no prompt.
        if(TwBaseInfo.gTwLoginReturn != null && "0".equals(TwBaseInfo.gTwLoginReturn.getFcm()) && TwBaseInfo.gTwLoginReturn.getIs_verify() == 1 && TwBaseInfo.gTwLoginReturn.getIs_force().getP() == 1) {
            TwAuthenticationDialog.checkAndShow(activity.getFragmentManager());
            // Returns true when the form was opened, so the caller can hold back the payment;
            // false means no verification is needed.
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_account_authenticationnotice";
    }

    @Override
    public void initView(View rootView) {
        eltator_btn_authenticate = rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_authenticate"));
        eltator_btn_authenticate_dismiss = rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_authenticate_dismiss"));
        eltator_iv_close_dia = rootView.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_txt_authentication_content = rootView.findViewById(TwUtils.addRInfo("id", "eltator_txt_authentication_content"));

        if(isTips_Pay) {
            // With a single argument, setTextSize uses sp units.
            eltator_txt_authentication_content.setTextSize(14);
            // addRInfo returns a resource id here, so setText(int) loads the string resource.
            eltator_txt_authentication_content.setText(TwUtils.addRInfo("string", "eltator_authentication_beforepay"));
        }

        eltator_btn_authenticate.setOnClickListener(this);
        eltator_btn_authenticate_dismiss.setOnClickListener(this);
        eltator_iv_close_dia.setOnClickListener(this);
        addViewInflateFinishReport(rootView,"130");

    }

    public boolean isTips_Pay() {
        return isTips_Pay;
    }

    public void setTips_Pay(boolean tips_Pay) {
        isTips_Pay = tips_Pay;
    }

    @Override
    public void onClick(View v) {
        // 实名认证，弹出认证页面
        if(v == eltator_btn_authenticate) {
            // The fragment manager is read before dismissing, while this fragment is still
            // attached. Any other click, whether skip or close, only dismisses.
            TwAuthenticationDialog.checkAndShow(getFragmentManager());
            dismissAllowingStateLoss();
        } else { // 忽略实名认证，就Dismiss对话框
            dismissAllowingStateLoss();
        }
    }
}

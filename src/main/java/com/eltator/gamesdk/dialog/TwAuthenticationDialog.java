/*
 * Collects a real name and an ID card number and posts them, along with a user name and the
 * session token, as a "setFcm" request. checkAndShow keeps at most one instance under the tag
 * "twAuthenticationDialog" by showing an existing hidden one again instead of adding a new one. On
 * success the shared login result gets its Fcm set to "1", events are posted on EventBus, a
 * per-uid flag is saved to preferences and the dialog closes. Back press and outside touches can't
 * close it, so it closes only through the close icon or a successful submit.
 */
package com.eltator.gamesdk.dialog;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.log.Log;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.Constants;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CustomEditText;
import com.eltator.logreport.LogReportUtils;
import com.eltator.mobile.eventbus.AntiOauthEvent;
import com.eltator.mobile.eventbus.AuthenticationEvent;
import de.greenrobot.event.EventBus;

/**
 * 防沉迷 - 输入真实姓名和身份证号码弹窗
 *
 * Real-name verification dialog: collects a real name and an ID card number and submits them
 * with the session token.
 */
public class TwAuthenticationDialog extends BaseDialogFragment implements View.OnClickListener {
    private ImageView eltator_iv_close_dia;

    private CustomEditText eltator_et_authentication;
    private CustomEditText eltator_et_input_id;
    private Button eltator_btn_submit;
    private TextView eltator_account_btn_contact;

    /**
     * If a fragment with the tag exists, a hidden one is shown in a transaction and a visible one
     * is only logged. Otherwise a new dialog is created, so repeated calls never stack copies.
     */
    public static void checkAndShow(FragmentManager fragmentManager) {
        Fragment twAuthenticationDialog = fragmentManager.findFragmentByTag("twAuthenticationDialog");
        if(twAuthenticationDialog != null) {

            if(!twAuthenticationDialog.isVisible()) {
                // commitAllowingStateLoss doesn't throw when the activity has already saved its
                // state, but the show may then be lost if the state is restored.
                fragmentManager.beginTransaction().show(twAuthenticationDialog).commitAllowingStateLoss();
            } else {
                Log.i("eltator", "=============showing");
            }

        } else {
            TwAuthenticationDialog dialog=new TwAuthenticationDialog();
            dialog.show(fragmentManager, "twAuthenticationDialog");
        }
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_authentication";
    }

    @Override
    public void initView(View rootView) {
        // View ids are resolved at runtime from a resource type and name through TwUtils.addRInfo,
        // so these names must match the ids in the layout.
        eltator_iv_close_dia = rootView.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(this);
        eltator_et_authentication = rootView.findViewById(TwUtils.addRInfo("id", "eltator_et_authentication"));
        eltator_et_input_id = rootView.findViewById(TwUtils.addRInfo("id", "eltator_et_input_id"));
        eltator_btn_submit = rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_submit"));
        eltator_btn_submit.setOnClickListener(this);
        eltator_account_btn_contact = rootView.findViewById(TwUtils.addRInfo("id", "eltator_account_btn_contact"));
        eltator_account_btn_contact.setOnClickListener(this);
        addViewInflateFinishReport(rootView,"350");
        // With cancelable off, back press and outside touches do nothing.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        if (v == eltator_iv_close_dia) {
            dismiss();

        } else if (v == eltator_btn_submit) {
            // The hint of an empty field doubles as its error toast. The check runs on the raw
            // text, so whitespace-only input passes and is then sent as an empty string after
            // trim.
            if (TextUtils.isEmpty(eltator_et_authentication.getText())) {
                Toast.makeText(getActivity(), eltator_et_authentication.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(eltator_et_input_id.getText())) {
                Toast.makeText(getActivity(), eltator_et_input_id.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            LogReportUtils.getDefault().onIntervalReport("360");
            // The login result's uname is preferred, then the SDK user's name. If neither is
            // available, uname is sent empty.
            String name ="";
            // sdk直接登录成功时返回了uname
            if (TwBaseInfo.gTwLoginReturn!=null && !TextUtils.isEmpty(TwBaseInfo.gTwLoginReturn.getUname())) {
                name =TwBaseInfo.gTwLoginReturn.getUname() ;
            } else if (TWSDK.getInstance().getUser() != null && !TextUtils.isEmpty(TWSDK.getInstance().getUser().getSdkUsername())) {
                //游客登录成功返回值
                name = TWSDK.getInstance().getUser().getUsername();
            }
            // phpsessid falls back to an empty string when TWSDK has no user, so the request is
            // still sent.
            TwHttpUtils.getInstance().postBASE_URL().addDo("setFcm")
                    .addParams("uname",name)
                .isShowprogressDia(true, mContext)
                .addParams("phpsessid", TWSDK.getInstance().getUser() != null ? TWSDK.getInstance().getUser().getToken() : "")
                .addParams("idcard", eltator_et_input_id.getText().toString().trim())
                .addParams("truename", eltator_et_authentication.getText().toString().trim())
                .build()
                .execute(new Callback<BaseData>(BaseData.class) {

                    @Override
                    protected void onError(int code, String msg) {
                        // The server's message is shown as is.
                        ToastUtils.toastShow(getActivity(), msg);
                    }

                    @Override
                    protected void onNext(BaseData data) {
                        if (TwBaseInfo.gTwLoginReturn!=null) {
                            // The notice checks prompt only while Fcm is "0", so setting "1" stops
                            // any further prompts in this session.
                            TwBaseInfo.gTwLoginReturn.setFcm("1"); // 账号认证变成已认证的，重新设置Fcm值
                        }
                        // getActivity() can be null or finishing if the response arrives after the
                        // dialog has left. Events, the toast and the preference write are skipped
                        // in that case, but the Fcm update above still applies.
                        if (TwBaseInfo.gTwLoginReturn!=null && getActivity() != null && !getActivity().isFinishing()) {
                            EventBus.getDefault().post(new  AntiOauthEvent(true));
                            EventBus.getDefault().post(new AuthenticationEvent());
                            ToastUtils.toastShow(getActivity(), "认证成功");
                            // 记录为1已经认证过了，不再弹出认证窗口
                            SPUtils.put(getActivity(), TwBaseInfo.gTwLoginReturn.getUid() + Constants.FCM, 1);
                        }
                        // The state-loss variant avoids a crash when the response arrives after
                        // the activity has saved its state.
                        dismissAllowingStateLoss();
                    }
                });
        } else if (v == eltator_account_btn_contact) { // 联系客服
            TwContactCustomerServicesDialog customerServicesDialog = new TwContactCustomerServicesDialog();
			//自动打开在线客服
			Bundle bundle = new Bundle();
			// Passing auto_open_online as 1 asks the customer services dialog to open online chat
			// at once.
			bundle.putInt("auto_open_online",1);
			customerServicesDialog.setArguments(bundle);

            // The customer services dialog opens on top, and this dialog stays open beneath it.
            customerServicesDialog.show(mContext.getFragmentManager(), "twContactCustomerServicesDialog");
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }
}

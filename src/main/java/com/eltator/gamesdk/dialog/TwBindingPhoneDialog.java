/*
 * Binds a phone number to the account in two steps: a "bind_phone_code" request sends a code to
 * the phone, then a "bind_phone" request submits that code. Both send a user name, taken from the
 * login result when it has one and otherwise from the SDK user, plus the session token. A
 * successful code request starts the countdown on the get-code button. A successful bind marks the
 * login result as bound, posts an AuthenticationEvent, dismisses, notifies the optional listener
 * with 200 and calls BindPhoneSwitchManager.
 */
package com.eltator.gamesdk.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.bindphone.BindPhoneSwitchManager;
import com.eltator.gamesdk.callback.BindPhoneListern;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CountDownTimerButton;
import com.eltator.gamesdk.widget.CustomEditText;
import com.eltator.logreport.LogReportUtils;
import com.eltator.mobile.eventbus.AuthenticationEvent;
import de.greenrobot.event.EventBus;

/**
 * 账号设置界面(绑定手机号)
 *
 * Phone binding dialog: sends a verification code to a phone, then binds it with that code.
 */
public class TwBindingPhoneDialog extends BaseDialogFragment implements View.OnClickListener {
    private CountDownTimerButton eltator_btn_get_code;
    private CustomEditText eltator_account_phone;
    private CustomEditText eltator_et_input_code;
    private Button eltator_btn_bind_phone;
    private ImageView eltator_iv_close_dia;
    /**
     * This listener is optional and may stay null, and it is called only when binding succeeds.
     */
    private BindPhoneListern bindPhoneListern;

    /**
     * 绑定手机号
     */
    private void bindPhone() {
        // The name comes from the same two sources, in the same order, as in getPhoneCode.
        String name = "";
        // sdk直接登录成功时返回了uname
        if (TwBaseInfo.gTwLoginReturn!=null && !TextUtils.isEmpty(TwBaseInfo.gTwLoginReturn.getUname())) {
            name =TwBaseInfo.gTwLoginReturn.getUname() ;
        } else if (TWSDK.getInstance().getUser() != null && !TextUtils.isEmpty(TWSDK.getInstance().getUser().getSdkUsername())) {
            //游客登录成功返回值
            name = TWSDK.getInstance().getUser().getUsername();
        }
        //sdk登录成功时的返回值
        String uid = "";
        if (TwBaseInfo.gTwLoginReturn!=null&& !TextUtils.isEmpty(TwBaseInfo.gTwLoginReturn.getUid())) {
            uid = TwBaseInfo.gTwLoginReturn.getUid();
        } else if (TWSDK.getInstance().getUser() != null && !TextUtils.isEmpty(TWSDK.getInstance().getUser().getUserID())) {
            //游客登录成功返回值
            uid = TWSDK.getInstance().getUser().getUserID();
        }
        // Only the code, name and token are sent here; the phone number is not sent again.
        TwHttpUtils.getInstance().postBASE_URL().addDo("bind_phone")
                .addParams("uname", name)
                .isShowprogressDia(true, mContext, "正在绑定手机...")
                .addParams("code", eltator_et_input_code.getText().toString().trim())
                .addParams("phpsessid", TWSDK.getInstance().getUser().getToken())
                .build()
                .execute(new Callback<BaseData>(BaseData.class) {
                    @Override
                    protected void onError(int code, String msg) {
                        ToastUtils.toastShow(getActivity(), msg);
                    }

                    @Override
                    protected void onNext(BaseData data) {
                        // The event and the "1" flag depend on the shared login result existing;
                        // the toast and dismiss happen either way.
                        if (TwBaseInfo.gTwLoginReturn!=null) {
                            EventBus.getDefault().post(new AuthenticationEvent());
                            TwBaseInfo.gTwLoginReturn.setBindPhone("1");// 标记为已绑定手机
                        }
                        ToastUtils.toastShow(getActivity(), "手机绑定成功");
                        // The dialog is dismissed before the listener gets code 200, and the
                        // listener is still called after the dismiss.
                        dismiss();
                        if (bindPhoneListern != null) {
                            bindPhoneListern.bindPhone(200, "手机绑定成功");
                        }
                        // The value 4 is passed through to BindPhoneSwitchManager as it is.
                        BindPhoneSwitchManager.getDefault().initBindPhoneSwitch(getActivity(),4);
                    }
                });
    }

    /**
     * 获取验证码
     */
    private void getPhoneCode() {
        String name = "";
        // sdk直接登录成功时返回了uname
        if (TwBaseInfo.gTwLoginReturn!=null && !TextUtils.isEmpty(TwBaseInfo.gTwLoginReturn.getUname())) {
            name =TwBaseInfo.gTwLoginReturn.getUname() ;
        } else if (TWSDK.getInstance().getUser() != null && !TextUtils.isEmpty(TWSDK.getInstance().getUser().getSdkUsername())) {
            //游客登录成功返回值
            name = TWSDK.getInstance().getUser().getUsername();
        }
        TwHttpUtils.getInstance().postBASE_URL().addDo("bind_phone_code")
                .addParams("uname",name)
                .isShowprogressDia(true, mContext,"正在获取验证码...")
                .addParams("phone", eltator_account_phone.getText().toString().trim())
                .addParams("phpsessid", TWSDK.getInstance().getUser().getToken())
                .build()
                .execute(new Callback<BaseData>(BaseData.class) {
                    @Override
                    protected void onError(int code, String msg) {
                        // The server's message is shown as is, and the countdown does not start,
                        // so the user can try again at once.
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onNext(BaseData data) {
                        Toast.makeText(getActivity(), "验证码已发送", Toast.LENGTH_SHORT).show();
                        // The timer starts only after the server accepts the request.
                        eltator_btn_get_code.startTimer();
                    }
                });
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_binding_phone";
    }

    @Override
    public void initView(View rootView) {
        eltator_iv_close_dia = rootView.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(this);
        eltator_account_phone = rootView.findViewById(TwUtils.addRInfo("id", "eltator_account_phone"));
        eltator_et_input_code = rootView.findViewById(TwUtils.addRInfo("id", "eltator_et_input_code"));
        eltator_btn_get_code = rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_get_code"));
        eltator_btn_get_code.setOnClickListener(this);
        eltator_btn_bind_phone = rootView.findViewById(TwUtils.addRInfo("id", "eltator_btn_bind_phone"));
        eltator_btn_bind_phone.setOnClickListener(this);
        addViewInflateFinishReport(rootView,"310");

    }

    @Override
    public void onClick(View v) {
        // 获取验证码
        if (v == eltator_btn_get_code) {
            // Only emptiness is checked here; any phone format checking is left to the server.
            if (TextUtils.isEmpty(eltator_account_phone.getText())) {
                Toast.makeText(getActivity(), eltator_account_phone.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            LogReportUtils.getDefault().onIntervalReport("320");
            getPhoneCode();
            // 绑定手机号
        } else if (v == eltator_btn_bind_phone) {
            // The phone field must be filled before binding even though bind_phone does not send
            // it.
            if (TextUtils.isEmpty(eltator_account_phone.getText())) {
                Toast.makeText(getActivity(), eltator_account_phone.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(eltator_et_input_code.getText())) {
                Toast.makeText(getActivity(), eltator_et_input_code.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            LogReportUtils.getDefault().onIntervalReport("330");
            bindPhone();
        } else if (v == eltator_iv_close_dia) {
            dismiss();
        }
    }

    /**
     * Call this before the user can bind, because only success reports to it.
     */
    public void setBindPhoneListern(BindPhoneListern listern) {
        this.bindPhoneListern = listern;
    }
}

/*
 * Phone login page. "Get code" needs only the phone number: it asks the server for an SMS code and
 * starts the countdown once the server accepts. Login needs both the phone and the code, and posts
 * them to phone_login. On success the answer becomes the global login state, is saved as a
 * session, starts the float view service and is announced on the EventBus.
 */
package com.eltator.gamesdk.login;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.eltator.game.sdk.utils.RSAUtils;
import com.eltator.gamesdk.TwLoginControl;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CountDownTimerButton;
import com.eltator.mobile.eventbus.LoginEvent;

import de.greenrobot.event.EventBus;

/** Phone login page of TwLoginDialog: phone, SMS code ("获取验证码" counts down) and login. */
public class TwLoginByPhoneNunView extends TwLoginBaseView implements View.OnClickListener {
    private final EditText mPhone;
    private final EditText mCode;
    private final CountDownTimerButton mGetCode;

    public TwLoginByPhoneNunView(Context context) {
        super(context, "eltator_view_login_phone");
        mPhone = findViewById(TwUtils.addRInfo("id", "eltator_et_phone"));
        mCode = findViewById(TwUtils.addRInfo("id", "eltator_et_code"));
        mGetCode = findViewById(TwUtils.addRInfo("id", "eltator_btn_get_code"));
        mGetCode.setOnClickListener(this);
        findViewById(TwUtils.addRInfo("id", "eltator_btn_phone_login")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Getting a code checks only the phone. Logging in checks the phone and then the code, and
        // the first empty field's hint is toasted.
        if (v == mGetCode) {
            if (checkFilled(mPhone)) {
                getCode();
            }
        } else if (checkFilled(mPhone, mCode)) {
            login();
        }
    }

    /**
     * The countdown starts only after the server accepts the request, so a failed request does not
     * start it.
     */
    private void getCode() {
        TwHttpUtils.getInstance().postBASE_URL().addDo("phone_code")
                .addParams("phone", mPhone.getText().toString().trim())
                .isShowprogressDia(true, (Activity) getContext(), "正在获取验证码...")
                .build()
                .execute(new CallBackAdapter<BaseData>(BaseData.class) {
                    @Override
                    protected void onNext(BaseData data) {
                        ToastUtils.toastShow(getContext(), "验证码已发送");
                        mGetCode.startTimer();
                    }
                });
    }

    /**
     * The activity is captured once from the view's context, which must be an Activity, and the
     * callback reuses it.
     */
    private void login() {
        final Activity activity = (Activity) getContext();
        TwHttpUtils.getInstance().postBASE_URL().addDo("phone_login")
                .addParams("phone", mPhone.getText().toString().trim())
                .addParams("code", mCode.getText().toString().trim())
                .isShowprogressDia(true, activity, "正在登录...")
                .build()
                .execute(new CallBackAdapter<LoginReturn>(LoginReturn.class) {
                    @Override
                    protected void onNext(LoginReturn lr) {
                        // The global login state is set first, so the float view service and any
                        // event listener read the new user.
                        TwBaseInfo.gTwLoginReturn = lr;
                        // The session is stored as Base64 of the login answer's toString bytes,
                        // using the platform default charset, under "login_session".
                        SPUtils.put(activity, "login_session", RSAUtils.Base64Utils.encode(lr.toString().getBytes()));
                        TwLoginControl.getInstance().startFloatViewService(activity, lr.getUname(), lr.getPwd(), true);
                        // The login event is posted last, after the session is saved and the float
                        // view service has started.
                        EventBus.getDefault().post(new LoginEvent(1));
                    }
                });
    }
}

/*
 * Quick-register page. getAccountFromNet fills the fields with an account name and password from
 * get_account, and the player may edit them. Register checks both fields and posts reg. On success
 * it starts the login through TwLoginControl and shows the register dialog with the account name
 * and password as arguments.
 */
package com.eltator.gamesdk.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.EditText;

import com.eltator.gamesdk.TwLoginControl;
import com.eltator.gamesdk.dialog.TwRegisterQuickDialog;
import com.eltator.gamesdk.net.http.CallBackAdapter;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.List;

/** Quick-register page of TwLoginDialog: a fresh account and password from the server, register, log in. */
public class TwRegisterQuickView extends TwLoginBaseView {
    private final EditText mAccount;
    private final EditText mPsd;

    public TwRegisterQuickView(Context context, List<LoginInfo> accounts) {
        super(context, "eltator_view_register_quick");
        mAccount = findViewById(TwUtils.addRInfo("id", "eltator_et_reg_account"));
        mPsd = findViewById(TwUtils.addRInfo("id", "eltator_et_reg_psd"));
        // The only action wired here is register. Fetching an account is left to the owner calling
        // getAccountFromNet.
        findViewById(TwUtils.addRInfo("id", "eltator_btn_register")).setOnClickListener(v -> register());
    }

    /**
     * The owner calls this when the page is shown, and the fields are overwritten whenever the
     * answer arrives.
     */
    public void getAccountFromNet() {
        TwHttpUtils.getInstance().postBASE_URL().addDo("get_account").build()
                .execute(new CallBackAdapter<AccountBean>(AccountBean.class) {
                    @Override
                    protected void onNext(AccountBean bean) {
                        mAccount.setText(bean.data.uname);
                        mPsd.setText(bean.data.pwd);
                    }
                });
    }

    private void register() {
        if (!checkFilled(mAccount, mPsd)) {
            return;
        }
        final Activity activity = (Activity) getContext();
        // As on the account page, the name is trimmed and the password is kept as typed, so
        // registration and login send the same values.
        final String uname = mAccount.getText().toString().trim();
        final String pwd = mPsd.getText().toString();
        TwHttpUtils.getInstance().postBASE_URL().addDo("reg")
                .addParams("uname", uname)
                .addParams("pwd", pwd)
                .isShowprogressDia(true, activity, "正在注册...")
                .build()
                .execute(new CallBackAdapter<BaseData>(BaseData.class) {
                    @Override
                    protected void onNext(BaseData data) {
                        // Login starts with the same name and password just registered, before the
                        // dialog is shown.
                        TwLoginControl.getInstance().startAutoLogin(activity, uname, pwd, "", true);
                        Bundle args = new Bundle();
                        // The dialog receives the credentials through its arguments, under keys
                        // defined by TwRegisterQuickDialog.
                        args.putString(TwRegisterQuickDialog.ACCOUNTTAG, uname);
                        args.putString(TwRegisterQuickDialog.PSDTAG, pwd);
                        TwRegisterQuickDialog dialog = new TwRegisterQuickDialog();
                        dialog.setArguments(args);
                        dialog.setActivity(activity);
                        // TWSDK.isRegAlterDialogExist looks for this tag
                        dialog.show(activity.getFragmentManager(), "SignDialog");
                    }
                });
    }

    /** get_account answer: {data:{uname, pwd}}. */
    public static class AccountBean extends BaseData {
        /**
         * This holds the data object of the get_account answer. onNext reads uname and pwd from
         * it.
         */
        Account data;

        static class Account {
            String uname;
            String pwd;
        }
    }
}

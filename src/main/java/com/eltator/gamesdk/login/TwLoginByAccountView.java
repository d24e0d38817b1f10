/*
 * Account login page: it prefills the fields from the last-used saved account and builds one row
 * per saved account. A row can fill the fields or delete that account from storage and from the
 * list. The "more" toggle shows or hides that list. Login checks both fields, shows a loading
 * dialog and starts the login through TwLoginControl.
 */
package com.eltator.gamesdk.login;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltator.gamesdk.TwLoginControl;
import com.eltator.gamesdk.net.model.LoginInfo;
import com.eltator.gamesdk.utils.LoginInfoUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.TwLoadingDialog;

import java.util.ArrayList;
import java.util.List;

/** Account login page of TwLoginDialog: account, password, the saved accounts (pick / delete) and login. */
public class TwLoginByAccountView extends TwLoginBaseView implements View.OnClickListener {
    /**
     * This is the caller's list itself, or a new empty list when null is passed. Deletions change
     * it directly.
     */
    private final List<LoginInfo> mAccounts;
    private final EditText mAccount;
    private final EditText mPsd;
    private final LinearLayout mList;
    private final View mMore;

    public TwLoginByAccountView(Context context, List<LoginInfo> accounts) {
        super(context, "eltator_view_login_account");
        mAccounts = accounts != null ? accounts : new ArrayList<LoginInfo>();
        mAccount = findViewById(TwUtils.addRInfo("id", "eltator_et_account"));
        mPsd = findViewById(TwUtils.addRInfo("id", "eltator_et_psd"));
        mList = findViewById(TwUtils.addRInfo("id", "eltator_ll_account_list"));
        mMore = findViewById(TwUtils.addRInfo("id", "eltator_tv_account_more"));
        mMore.setOnClickListener(this);
        findViewById(TwUtils.addRInfo("id", "eltator_btn_login")).setOnClickListener(this);
        // The fields are prefilled from the entry that LoginInfoUtils picks from the saved
        // accounts.
        fill(LoginInfoUtils.getLastLoginInfo(context, mAccounts));
        showAccounts();
    }

    private void fill(LoginInfo info) {
        mAccount.setText(info.getU());
        mPsd.setText(info.getP());
    }

    // one row per saved account: tap the name to pick it, "删除" to forget it
    private void showAccounts() {
        // Clearing first lets a rebuild after a delete avoid duplicate rows.
        mList.removeAllViews();
        // With no saved accounts, the toggle is hidden because there is nothing to list.
        mMore.setVisibility(mAccounts.isEmpty() ? GONE : VISIBLE);
        for (final LoginInfo info : mAccounts) {
            View row = inflate(getContext(), TwUtils.addRInfo("layout", "eltator_item_login_account"), null);
            TextView name = row.findViewById(TwUtils.addRInfo("id", "eltator_tv_item_account"));
            name.setText(info.getU());
            // Picking an account fills both fields and collapses the list.
            name.setOnClickListener(v -> {
                fill(info);
                mList.setVisibility(GONE);
            });
            row.findViewById(TwUtils.addRInfo("id", "eltator_tv_item_delete")).setOnClickListener(v -> {
                // The account is removed from storage and from the in-memory list, the rows are
                // rebuilt, and the fields are cleared only if they showed that account.
                LoginInfoUtils.delAccountFormSDCard(getContext(), info.getU());
                mAccounts.remove(info);
                // This compares with the untrimmed field text, so a name typed with extra spaces
                // does not match.
                if (info.getU().equals(mAccount.getText().toString())) {
                    mAccount.setText("");
                    mPsd.setText("");
                }
                showAccounts();
            });
            mList.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        // The toggle flips the list between shown and gone.
        if (v == mMore) {
            mList.setVisibility(mList.getVisibility() == VISIBLE ? GONE : VISIBLE);
            return;
        }
        // Every other click on this listener is the login button.
        if (checkFilled(mAccount, mPsd)) {
            TwLoadingDialog.showDialogForLoading((Activity) getContext(), "正在登录...", false);
            // The account name is trimmed but the password is passed as typed, so spaces in the
            // password are kept.
            TwLoginControl.getInstance().startAutoLogin(getContext(), mAccount.getText().toString().trim(),
                    mPsd.getText().toString(), "", true);
        }
    }
}

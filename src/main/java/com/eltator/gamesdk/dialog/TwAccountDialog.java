/*
 * Shows the account screen and sends each tap to its action. Change password and bind phone open
 * their own dialogs on top of this one, which stays open. Switch account closes this dialog, tells
 * the optional logout listener, then logs out through TwAPI. Any other wired view closes the
 * dialog.
 */
package com.eltator.gamesdk.dialog;

import android.view.View;

import com.eltator.gamesdk.TwAPI;
import com.eltator.gamesdk.dialog.callback.LogOutListern;
import com.eltator.gamesdk.utils.TwUtils;

/** Account screen of the user center: change password, bind phone, switch account (logout). */
public class TwAccountDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * This listener is optional. When it is null, switch account skips the notification and only
     * logs out.
     */
    private LogOutListern mLogOutListern;

    public void setLogOutListern(LogOutListern listern) {
        mLogOutListern = listern;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_account";
    }

    @Override
    public void initView(View root) {
        // Each id is resolved by name and must exist in the layout. Otherwise findViewById returns
        // null and setOnClickListener throws.
        for (String id : new String[]{"eltator_btn_change_psd", "eltator_btn_bind_phone", "eltator_btn_switch_account", "eltator_iv_close_dia"}) {
            root.findViewById(TwUtils.addRInfo("id", id)).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == TwUtils.addRInfo("id", "eltator_btn_change_psd")) {
            new TwChangePsdDialog().show(getFragmentManager(), "twChangePsdDialog");
        } else if (id == TwUtils.addRInfo("id", "eltator_btn_bind_phone")) {
            new TwBindingPhoneDialog().show(getFragmentManager(), "twBindingPhoneDialog");
        } else if (id == TwUtils.addRInfo("id", "eltator_btn_switch_account")) {
            dismiss();
            if (mLogOutListern != null) {
                mLogOutListern.logOut();
            }
            TwAPI.getInstance().logout(mContext);
        } else {
            dismiss();
        }
    }
}

/*
 * Opens the privacy policy or the user agreement in the web activity, reading the stored URL pair
 * again on each tap. The close icon dismisses the dialog.
 */
package com.eltator.gamesdk.dialog;

import android.content.Intent;
import android.view.View;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;

/** Privacy policy and user agreement pages, whose URLs init_before saved as "examination_url" = "privacy,service". */
public class TwAgreeDialog extends BaseDialogFragment implements View.OnClickListener {

    @Override
    public String getLayoutId() {
        return "eltator_dialog_agree";
    }

    @Override
    public void initView(View root) {
        for (String id : new String[]{"eltator_tv_privacy", "eltator_tv_service", "eltator_iv_close_dia"}) {
            root.findViewById(TwUtils.addRInfo("id", id)).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Appending a comma and splitting with limit -1 keeps trailing empty strings, so urls
        // always has at least two entries. An empty setting gives ["", ""], and "a" gives ["a",
        // ""].
        String[] urls = (SPUtils.get(mContext, "examination_url", "") + ",").split(",", -1);
        int id = v.getId();
        if (id == TwUtils.addRInfo("id", "eltator_iv_close_dia")) {
            dismiss();
        } else {
            // Any id other than close and privacy takes the second entry, and the service text is
            // the only such view wired here.
            String url = id == TwUtils.addRInfo("id", "eltator_tv_privacy") ? urls[0] : urls[1];
            mContext.startActivity(new Intent(mContext, TwCommonWebActivity.class).putExtra("url", url));
        }
    }
}

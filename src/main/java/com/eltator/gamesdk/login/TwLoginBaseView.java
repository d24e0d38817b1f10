package com.eltator.gamesdk.login;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;

/** Base of the pages of TwLoginDialog: a vertical LinearLayout holding the named layout. */
abstract class TwLoginBaseView extends LinearLayout {

    /**
     * The layout is inflated straight into this view, so its fields are found with findViewById on
     * this.
     */
    TwLoginBaseView(Context context, String layout) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, TwUtils.addRInfo("layout", layout), this);
    }

    /** False, after toasting its hint, when one of the fields is empty. */
    boolean checkFilled(EditText... fields) {
        // Checks fields in the order given and stops at the first empty one. Every field needs a
        // hint, because the hint is the toast text. With no fields this returns true.
        for (EditText field : fields) {
            if (TextUtils.isEmpty(field.getText())) {
                ToastUtils.toastShow(getContext(), field.getHint().toString());
                return false;
            }
        }
        return true;
    }
}

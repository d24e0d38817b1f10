/*
 * Shares one dialog instance whose text and "go bind" click handler are set by chained setters
 * before it is shown. The close icon dismisses it. The go-bind button runs only the caller's
 * listener, so that listener decides whether the dialog closes.
 */
package com.eltator.gamesdk.dialog;

import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.utils.TwUtils;

/** Shared tip asking the player to bind a phone: the text, "去绑定" runs the caller's listener, "关闭" closes. */
public class TwShowBindPhoneTipsDialog extends BaseDialogFragment {
    /**
     * This field is created on the first getDefault call and reused after that.
     */
    private static TwShowBindPhoneTipsDialog defaultInstance;
    private String mContent;
    private View.OnClickListener mListener;

    /**
     * Every caller gets the same object, so text and listener from an earlier use remain until
     * they are set again.
     */
    public static TwShowBindPhoneTipsDialog getDefault() {
        if (defaultInstance == null) {
            defaultInstance = new TwShowBindPhoneTipsDialog();
        }
        return defaultInstance;
    }

    public TwShowBindPhoneTipsDialog setContent(String content) {
        mContent = content;
        return this;
    }

    public TwShowBindPhoneTipsDialog setListener(View.OnClickListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_bindphone_tips";
    }

    @Override
    public void initView(View root) {
        ((TextView) root.findViewById(TwUtils.addRInfo("id", "eltator_tv_bindphone_tips"))).setText(mContent);
        // With no listener set, the button does nothing. The dialog is not dismissed here, so the
        // caller's listener must close it if needed.
        root.findViewById(TwUtils.addRInfo("id", "eltator_btn_go_bind")).setOnClickListener(mListener);
        root.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia")).setOnClickListener(v -> dismiss());
    }
}

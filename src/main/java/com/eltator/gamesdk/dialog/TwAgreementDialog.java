/*
 * Shows a title, a body and an agree button whose text the caller can set. It cannot be dismissed
 * any other way than by agree or reject. Either button closes the dialog and then calls the
 * matching method of the listener.
 */
package com.eltator.gamesdk.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.utils.TwUtils;

/** Agreement to accept before the game starts: agree or reject, not cancelable. */
public class TwAgreementDialog extends BaseDialogFragment implements View.OnClickListener {

    public interface IAgreeDialogListener {
        void onAgree();

        void onReject();
    }

    /**
     * The listener must be set before the dialog is shown, because onClick calls it with no null
     * check.
     */
    private IAgreeDialogListener mListener;
    private String mTitle;
    private String mText;
    private String mAgreeText;

    public void setAgreeDialogListener(IAgreeDialogListener listener) {
        mListener = listener;
    }

    /** age is not shown. */
    public void setAgreement(String title, String text, String textment, String age) {
        // These values are read only in initView, so setAgreement has to be called before show.
        mTitle = title;
        mText = text;
        mAgreeText = textment;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_agreement";
    }

    @Override
    public void initView(View root) {
        // Once not cancelable, the back key and outside taps no longer close the dialog, so the
        // player must pick one of the two buttons.
        setCancelable(false);
        ((TextView) root.findViewById(TwUtils.addRInfo("id", "eltator_tv_agreement_title"))).setText(mTitle);
        ((TextView) root.findViewById(TwUtils.addRInfo("id", "eltator_tv_agreement_text"))).setText(mText);
        TextView agree = (TextView) root.findViewById(TwUtils.addRInfo("id", "eltator_btn_agree"));
        // A null or empty agree text falls back to the default label.
        agree.setText(TextUtils.isEmpty(mAgreeText) ? "同意" : mAgreeText);
        agree.setOnClickListener(this);
        root.findViewById(TwUtils.addRInfo("id", "eltator_btn_reject")).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, so the listener runs with this dialog already closing.
        dismiss();
        if (v.getId() == TwUtils.addRInfo("id", "eltator_btn_agree")) {
            mListener.onAgree();
        } else {
            mListener.onReject();
        }
    }
}

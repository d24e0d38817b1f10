package com.eltator.gamesdk.dialog;

import android.view.View;
import android.view.WindowManager;

import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.utils.TwUtils;

/** The announcement page: the URL comes as the fragment tag; shown in the web layout with a close button. */
public class TwNoticeBeforeLoginDialog extends BaseDialogFragment {

    @Override
    public String getLayoutId() {
        return "eltator_activity_web";
    }

    @Override
    public void initView(View root) {
        root.findViewById(TwUtils.addRInfo("id", "eltator_web_close")).setOnClickListener(v -> dismiss());
        // The URL comes from the fragment tag, so the caller must show this dialog with the URL as
        // its tag.
        TwCommonWebActivity.loadWeb(root, getTag());
    }

    @Override
    public void onStart() {
        // The window exists only after super.onStart, so the size must be set after it.
        super.onStart();
        // The page needs room: the web view fills the window.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }
}

package com.eltator.gamesdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.logreport.LogReportUtils;

import org.json.JSONObject;

/**
 * Base of the SDK dialogs: a title-less dialog with a transparent window showing the layout named by
 * getLayoutId(), handed to initView(). A dialog that needs the SDK's in-memory state
 * (checkIfNeedInitState() true) closes itself when the system re-creates it from saved state.
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected Activity mContext;

    public abstract String getLayoutId();

    public abstract void initView(View root);

    /**
     * Defaults to true, so every subclass closes on re-creation from saved state unless it
     * overrides this.
     */
    public boolean checkIfNeedInitState() {
        return true;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // After re-creation the SDK state this dialog relies on is gone. Turning off the dialog
        // stops a window from being built. Dismissing with state loss allowed avoids a crash if
        // state was already saved.
        if (savedInstanceState != null && checkIfNeedInitState()) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Once showsDialog is off there is no window to fill, so no view is inflated.
        if (!getShowsDialog()) {
            return null;
        }
        View root = inflater.inflate(TwUtils.addRInfo("layout", getLayoutId()), container, false);
        // The transparent background lets the layout draw its own frame and corners.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView(root);
        if (getDialog() == null) {
            setShowsDialog(false); // initView dismissed it: no dialog is left to take the view
        }
        return root;
    }

    /**
     * Sends each code as an interval report, in order. With no codes nothing is sent.
     */
    public void addViewInflateFinishReport(View view, String... codes) {
        for (String code : codes) {
            LogReportUtils.getDefault().onIntervalReport(code);
        }
    }

    /**
     * Reports only when flag is true.
     */
    public void addViewInflateFinishReport(View view, boolean flag, String event, JSONObject properties) {
        if (flag) {
            LogReportUtils.getDefault().onReport(event, properties);
        }
    }
}

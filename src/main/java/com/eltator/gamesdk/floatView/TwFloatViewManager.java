/*
 * Keeps at most one float view added to an activity's window. startFloatView first removes any
 * existing view, then inflates the float layout and adds it at the top-left. A tap on it opens the
 * user center. onPause and onResume only toggle its visibility, and onDestroyFloatView removes it
 * from the window manager that added it.
 */
package com.eltator.gamesdk.floatView;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.eltator.gamesdk.dialog.TwUserCenterDialog;
import com.eltator.gamesdk.utils.TwUtils;

/** The float button over the game after login: a tap opens the user center, which hides it (onPause) until it closes (onResume). */
public class TwFloatViewManager {
    private static final TwFloatViewManager INSTANCE = new TwFloatViewManager();
    /**
     * This keeps the window manager of the activity that added the view, so removal goes through
     * that same manager.
     */
    private WindowManager mWindowManager;
    private View mFloatView;

    public static TwFloatViewManager getInstance() {
        return INSTANCE;
    }

    public void startFloatView(final Activity activity) {
        // Removing the old view first keeps repeated calls from stacking several float views.
        onDestroyFloatView();
        mWindowManager = activity.getWindowManager();
        mFloatView = LayoutInflater.from(activity).inflate(TwUtils.addRInfo("layout", "eltator_float_view"), null);
        // Each tap creates a new user center dialog on that activity's fragment manager.
        mFloatView.setOnClickListener(v -> new TwUserCenterDialog().show(activity.getFragmentManager(), "twUserCenterDialog"));
        // An application-type window is tied to the activity's window. FLAG_NOT_FOCUSABLE lets key
        // input keep going to the game.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // No x or y offset is set, so the view sits in the top-left corner.
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowManager.addView(mFloatView, lp);
    }

    public void onPause() {
        setVisibility(View.GONE);
    }

    public void onResume() {
        setVisibility(View.VISIBLE);
    }

    /**
     * The null check makes extra calls harmless. Clearing the field lets later visibility calls do
     * nothing.
     */
    public void onDestroyFloatView() {
        if (mFloatView != null) {
            mWindowManager.removeViewImmediate(mFloatView);
            mFloatView = null;
        }
    }

    /**
     * Visibility changes do nothing when no float view exists.
     */
    private void setVisibility(int visibility) {
        if (mFloatView != null) {
            mFloatView.setVisibility(visibility);
        }
    }
}

/*
 * Keeps a single static loading dialog tied to one Activity. Showing it for a different Activity
 * dismisses the old dialog and builds a new spinner-and-text layout. Showing it again for the same
 * Activity only updates the text and cancelability. Cancelling dismisses the dialog and drops both
 * static references.
 */
package com.eltator.gamesdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** One shared loading dialog (spinner + message); showing it again only replaces the message. */
public class TwLoadingDialog {
    /**
     * Static, so it outlives screens; cancelDialogForLoading releases the Activity it holds.
     */
    private static Dialog sDialog;
    private static TextView sMsg;

    public static void showDialogForLoading(Activity activity, String msg, boolean cancelable) {
        // A dialog cannot attach a window to a finishing or destroyed Activity, so such calls do
        // nothing.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (sDialog == null || sDialog.getOwnerActivity() != activity) {
            cancelDialogForLoading();
            // 16 dp is converted to pixels, so a density of 2.0 gives 32 px.
            int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(activity);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(pad, pad, pad, pad);
            layout.addView(new ProgressBar(activity));
            sMsg = new TextView(activity);
            sMsg.setPadding(pad, 0, 0, 0);
            layout.addView(sMsg);
            sDialog = new Dialog(activity);
            sDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The owner set here is what the reuse check compares with the caller's Activity.
            sDialog.setOwnerActivity(activity);
            sDialog.setContentView(layout);
            sDialog.setCanceledOnTouchOutside(false);
        }
        sMsg.setText(msg);
        sDialog.setCancelable(cancelable);
        if (!sDialog.isShowing()) {
            sDialog.show();
        }
    }

    public static void cancelDialogForLoading() {
        if (sDialog != null) {
            try {
                sDialog.dismiss();
            } catch (Exception e) { // its Activity's window is already gone
                e.printStackTrace();
            }
            // Cleared even when dismiss threw, so the next show builds a new dialog.
            sDialog = null;
            sMsg = null;
        }
    }
}

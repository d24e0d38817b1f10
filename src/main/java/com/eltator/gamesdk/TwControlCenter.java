/*
 * Shows the SDK's pay dialog for the given params and reports the current account name, preferring
 * the in-memory login result over the stored value.
 */
package com.eltator.gamesdk;

import android.app.Activity;
import android.text.TextUtils;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.gamesdk.dialog.TwPayDialog;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.Constants;
import com.eltator.gamesdk.utils.TwUtils;

/** Opens the own platform's pay dialog and tells the logged-in account name. */
public class TwControlCenter {
    private static TwControlCenter instance;

    public static TwControlCenter getInstance() {
        if (instance == null) instance = new TwControlCenter();
        return instance;
    }

    public void pay(Activity activity, TWPayParams params) {
        // Each call creates a new dialog holding these params.
        TwPayDialog dialog = new TwPayDialog();
        dialog.setParams(params);
        dialog.show(activity.getFragmentManager(), "twPayDialog");
    }

    public String getAccount() {
        LoginReturn lr = TwBaseInfo.gTwLoginReturn;
        // A login result with an empty name counts as no login, so the value TwUtils keeps under
        // ELTATOR_ACCOUNT is used instead.
        if (lr != null && !TextUtils.isEmpty(lr.getUname())) return lr.getUname();
        return TwUtils.getStringKeyForValue(TwBaseInfo.gContext, Constants.ELTATOR_ACCOUNT);
    }
}

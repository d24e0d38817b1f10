package com.eltator.gamesdk.bindphone;

import android.app.Activity;

import com.eltator.gamesdk.dialog.TwBindingPhoneDialog;
import com.eltator.gamesdk.log.Log;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.model.LoginReturn;
import com.eltator.gamesdk.net.status.TwBaseInfo;

/**
 * The server's bind-phone switch per scene (2: after the pay platform check, 4: after a bind): where it
 * is open, a logged-in player without a bound phone is asked to bind one.
 */
public class BindPhoneSwitchManager {
    private static BindPhoneSwitchManager instance;

    public static BindPhoneSwitchManager getDefault() {
        if (instance == null) instance = new BindPhoneSwitchManager();
        return instance;
    }

    /** Shows the bind-phone dialog when the player has no bound phone and the scene's switch is open. */
    public void showdialog(Activity activity, int scene) {
        LoginReturn lr = TwBaseInfo.gTwLoginReturn;
        // "1" means a bound phone. Any other value, null included, counts as unbound. Nothing
        // happens when no one is logged in.
        if (lr != null && !"1".equals(lr.getBindPhone())) query(activity, scene, lr.getUname(), true);
    }

    /** Asks for the scene's switch, showing nothing. */
    public void initBindPhoneSwitch(Activity activity, int scene) {
        LoginReturn lr = TwBaseInfo.gTwLoginReturn;
        // This asks even when the phone is bound; the answer is only logged.
        if (lr != null) query(activity, scene, lr.getUname(), false);
    }

    private void query(final Activity activity, final int scene, String uname, final boolean show) {
        TwHttpUtils.getInstance().postBASE_URL().addDo("bind_phone_switch")
                .addParams("scene", String.valueOf(scene))
                .addParams("uname", uname)
                .build().execute(new Callback<SwitchBean>(SwitchBean.class) {
            @Override
            protected void onError(int code, String msg) {
                Log.e("bind_phone_switch " + scene + ": " + msg);
            }

            @Override
            protected void onNext(SwitchBean bean) {
                // A missing data object counts as closed.
                int open = bean.data == null ? 0 : bean.data.open;
                Log.i("bind_phone_switch " + scene + ": " + open);
                // Only the value 1 opens the switch. The activity may have finished while the
                // request ran, and then the dialog is skipped.
                if (show && open == 1 && !activity.isFinishing()) {
                    new TwBindingPhoneDialog().show(activity.getFragmentManager(), "twBindingPhoneDialog");
                }
            }
        });
    }

    /** Answer of bind_phone_switch: {ret:1, data:{open}}. */
    public static class SwitchBean extends BaseData {
        /**
         * Field names match the answer's keys and are filled by reflection.
         */
        Data data;

        static class Data {
            int open;
        }
    }
}

// Stand-in for the carrier one-click sign-in: the pre-fetch is valid when the device has a ready SIM
// and an app id; requestToken plays the carrier's page (a small Dialog built in code: the masked number
// and the choices) and answers tokens naming the line's number ("tok-<number>", "op-<number>") for the
// server stand-in to map to an account.
package com.eltator.onelogin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

public class TwOneLoginHelper {
    private static final TwOneLoginHelper INSTANCE = new TwOneLoginHelper();
    private Context context;
    private String appId;
    private boolean preValid;
    private String number = "";
    private AbstractTwOneLoginListener listener;

    public static TwOneLoginHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx, String appId) {
        this.context = ctx.getApplicationContext();
        this.appId = appId;
    }

    public void preGetToken() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        preValid = tm.getSimState() == TelephonyManager.SIM_STATE_READY
                && !TextUtils.isEmpty(appId) && !"null".equals(appId);
        number = "";
        if (preValid) readNumber(tm);
        Log.i("eltator", "one login preGetToken valid=" + preValid + " number=" + masked());
    }

    private void readNumber(TelephonyManager tm) {
        try {
            String line = tm.getLine1Number();
            if (line != null) number = line;
        } catch (SecurityException e) { // READ_PHONE_STATE not granted (yet): the number stays unknown
            Log.e("eltator", "one login: no line number " + e.getMessage());
        }
    }

    private String masked() {
        return number.length() < 7 ? number
                : number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    public boolean isPreGetTokenResultValidate() {
        return preValid;
    }

    public void setAbstractTwOneLoginListener(AbstractTwOneLoginListener l) {
        listener = l;
    }

    public void requestToken(Activity activity, String agreementUrl, boolean regHidden) {
        // The permission may have been granted since the pre-fetch in Application.onCreate.
        if (preValid && number.isEmpty()) readNumber((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        if (!preValid || number.isEmpty()) {
            listener.onPreGetTokenFail(-1, "无可用的本机号码");
            return;
        }
        Log.i("eltator", "one login page: " + masked() + " agreement=" + agreementUrl + " regHidden=" + regHidden);
        final Dialog page = new Dialog(activity);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        TextView num = new TextView(activity);
        num.setText(masked());
        box.addView(num);
        String[] choices = {"本机号码一键登录", "账号登录", "快速注册", "手机登录"};
        for (int i = 0; i < choices.length; i++) {
            if (i == 2 && regHidden) continue;
            final int choice = i;
            Button b = new Button(activity);
            b.setText(choices[i]);
            b.setOnClickListener(v -> {
                page.dismiss();
                if (choice == 0) listener.onRequestTokenSuccess(UUID.randomUUID().toString(), "tok-" + number, "op-" + number);
                else if (choice == 1) listener.gotoAccountLogin();
                else if (choice == 2) listener.gotoRegister();
                else listener.gotoOrderPhoneLogin();
            });
            box.addView(b);
        }
        page.setContentView(box);
        page.show();
        listener.onAuthActivityCreate();
    }
}

// Stand-in for the carrier one-click sign-in: the listener of TwOneLoginHelper's results and page choices.
package com.eltator.onelogin;

import android.util.Log;

public abstract class AbstractTwOneLoginListener {
    public void onPreGetTokenSuccess(String yunData, boolean needUI) {
    }

    public void onPreGetTokenFail(int errorCode, String message) {
    }

    public void onAuthActivityCreate() {
    }

    public void gotoAccountLogin() {
    }

    public void gotoRegister() {
    }

    public void onRequestTokenSuccess(String processId, String token, String opToken) {
    }

    public void gotoOrderPhoneLogin() {
    }

    public void onRequestTokenFail(int errorCode, String message) {
        Log.e("eltator", "one login requestToken fail " + errorCode + " " + message);
    }
}

/*
 * Lists the Activity lifecycle and result callbacks, one method for each, with the same parameters
 * as Activity's own, so a host Activity can pass every event on unchanged to whatever implements
 * this interface.
 */
package com.eltator.game.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/** Activity lifecycle calls that the game forwards through TwConnectSDK to TWSDK. */
public interface TWActivityCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);

    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    void onNewIntent(Intent intent);

    void onPause();

    /**
     * grantResults lines up index by index with permissions.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onRestart();

    void onResume();

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onStop();

    void onWindowFocusChanged(boolean hasFocus);
}

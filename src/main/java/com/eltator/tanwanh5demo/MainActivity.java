/*
 * The demo game's Activity wires a sample screen to TwConnectSDK. Its buttons start login, pay
 * with the typed amount, logout and exit. Each SDK result callback writes a line to the result
 * TextView and to the log, and a successful login submits a sample role on a background thread.
 * Every lifecycle call, activity result and permission result is passed to TwConnectSDK after
 * super. Passing the permission result on is how the SDK's Permissions object receives its answer.
 */
package com.eltator.tanwanh5demo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eltator.game.sdk.TWPayParams;
import com.eltator.game.sdk.TwSDKCallBack;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.game.sdk.verify.TwUser;
import com.eltator.gamesdk.R;
import com.eltator.gamesdk.TwLoginControl;

/**
 * The demo game's launcher Activity: starts the SDK, offers login, pay, logout and exit, and shows
 * each SDK callback.
 */
public class MainActivity extends Activity implements TwSDKCallBack, View.OnClickListener {
    private TextView result;
    private EditText amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold demo_result, demo_amount and the four button IDs; otherwise
        // findViewById returns null and setting a listener throws.
        setContentView(R.layout.demo_main);
        result = (TextView) findViewById(R.id.demo_result);
        amount = (EditText) findViewById(R.id.demo_amount);
        // One listener serves all four buttons, and onClick tells them apart by view ID.
        for (int id : new int[]{R.id.demo_login, R.id.demo_pay, R.id.demo_logout, R.id.demo_exit}) {
            findViewById(id).setOnClickListener(this);
        }
        // This Activity is given as both the host and the callback, so SDK results come back to
        // the onXxxResult methods below. Init runs before onCreate is forwarded.
        TwConnectSDK.getInstance().initSDK(this, savedInstanceState, this);
        TwConnectSDK.getInstance().onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.demo_login) {
            TwConnectSDK.getInstance().sdkLogin(this);
        } else if (id == R.id.demo_pay) {
            TWPayParams params = new TWPayParams();
            // The "0" prefix makes an empty field parse as 0, and "12.5" becomes "012.5", which is
            // 12.5. Text that is not a number, such as "abc", still throws NumberFormatException.
            params.setPrice(Float.parseFloat("0" + amount.getText().toString().trim()));
            // Product, server and role are fixed sample values, and the role matches the one
            // submitted after login.
            params.setProductId("demo_gold_60");
            params.setProductName("60元宝");
            params.setProductDesc("购买60元宝");
            params.setServerId("1");
            params.setServerName("一区");
            params.setRoleId("10001");
            params.setRoleName("勇者");
            TwConnectSDK.getInstance().sdkPay(this, params);
        } else if (id == R.id.demo_logout) {
            TwConnectSDK.getInstance().sdkLogout(this);
        } else if (id == R.id.demo_exit) {
            TwConnectSDK.getInstance().sdkExit(this);
        }
    }

    private void show(String text) {
        // Also logged under the tag "eltator", so results can be followed without the screen.
        Log.i("eltator", "demo: " + text);
        result.setText(text);
    }

    @Override
    public void onInitResult(int code) {
        show("初始化结果: " + code);
    }

    @Override
    public void onLoginResult(TwUser user, boolean success) {
        // user is only used when success is true.
        show(success ? "登录成功: " + user.getUsername() : "登录失败");
        if (success) {
            submitRole();
        }
    }

    /** Submits the sample role once the player is in the game; the upload is synchronous, so off the main thread. */
    private void submitRole() {
        // Role data as a JSON string, with the same server and role as the pay sample.
        final String info = "{\"serverid\":\"1\",\"servername\":\"一区\",\"roleid\":\"10001\",\"rolename\":\"勇者\",\"rolelevel\":\"1\"}";
        // Seconds since the epoch, so 1234567 ms gives "1234".
        final String time = String.valueOf(System.currentTimeMillis() / 1000);
        // The thread is not tied to the Activity, and its result is only logged.
        new Thread(() -> Log.i("eltator", "demo: 角色上报: " + TwLoginControl.getInstance().startUploadInfo(info, time))).start();
    }

    @Override
    public void onPayResult(int code) {
        show("支付结果: " + code);
    }

    @Override
    public void onLogoutResult(int code) {
        show("注销结果: " + code);
    }

    @Override
    public void onExitResult(boolean success) {
        show("退出: " + success);
        // Only a confirmed exit finishes the Activity; a declined exit leaves the game running.
        if (success) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This and each override below call super first and then pass their arguments unchanged to
        // the TwConnectSDK method of the same name.
        super.onActivityResult(requestCode, resultCode, data);
        TwConnectSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this call, the Permissions object registered with TWSDK would never get its
        // answer, and init would not finish.
        TwConnectSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        TwConnectSDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TwConnectSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TwConnectSDK.getInstance().onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        TwConnectSDK.getInstance().onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        TwConnectSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TwConnectSDK.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TwConnectSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TwConnectSDK.getInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TwConnectSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        TwConnectSDK.getInstance().onWindowFocusChanged(hasFocus);
    }
}

// Stand-in for the ad-attribution report service: each report is one log line "logreport <name> <args>".
package com.eltator.logreport;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.eltator.game.sdk.TWPayParams;

import org.json.JSONObject;

import java.util.Arrays;

public class LogReportUtils {
    private static final LogReportUtils INSTANCE = new LogReportUtils();

    public static LogReportUtils getDefault() {
        return INSTANCE;
    }

    private void report(String name, Object... args) {
        Log.i("eltator", "logreport " + name + " " + Arrays.toString(args));
    }

    public void initLogReport(Application app) {
        report("init", app.getPackageName());
    }

    public void onLoginReport(String uname, String uid) {
        report("login", uname, uid);
    }

    public void onExtension(JSONObject ext) {
        report("extension", ext);
    }

    public void onIntervalReport(String code) {
        report("interval", code);
    }

    public void onReport(String event, JSONObject properties) {
        report("event", event, properties);
    }

    public void onOrderReport(TWPayParams params) {
        report("order", params.getOrderID(), params.getPrice());
    }

    public void onPayReport(TWPayParams params, String payChannel, boolean success) {
        report("pay", params.getOrderID(), params.getPrice(), payChannel, success);
    }

    public void onLogoutResult() {
        report("logout");
    }

    public void onSaveInstanceStateReport(Bundle state) {
        report("saveInstanceState", state);
    }

    public void onResumeReport() {
        report("resume");
    }

    public void onConfigurationChangedReport(Configuration config) {
        report("configurationChanged", config);
    }

    public void onPauseReport() {
        report("pause");
    }

    public void onRestartReport() {
        report("restart");
    }

    public void onStopReport() {
        report("stop");
    }

    public void onDestroyReport() {
        report("destroy");
    }

    public void onNewIntentReport(Intent intent) {
        report("newIntent", intent);
    }
}

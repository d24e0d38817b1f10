/*
 * Shows one web page full screen with a close button. Subclasses choose which intent extra holds
 * the URL and which result code is returned when the screen closes. loadWeb is static, so any
 * screen with an eltator_web_view can reuse its link handling.
 */
package com.eltator.gamesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltator.gamesdk.log.Log;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.logreport.LogReportUtils;

/** Web page screen: shows extra "url" (reports extra "action"); the close button finishes with RESULT_OK. */
public class TwCommonWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(TwUtils.addRInfo("layout", "eltator_activity_web"));
        // This is set before anything else, so every finish, by the close button or the back key,
        // reports resultCode().
        setResult(resultCode());
        View root = getWindow().getDecorView();
        root.findViewById(TwUtils.addRInfo("id", "eltator_web_close")).setOnClickListener(v -> finish());
        String action = getIntent().getStringExtra("action");
        if (action != null) {
            LogReportUtils.getDefault().onIntervalReport(action);
        }
        loadWeb(root, getIntent().getStringExtra(urlKey()));
    }

    protected String urlKey() {
        return "url";
    }

    protected int resultCode() {
        return RESULT_OK;
    }

    /** Loads url in root's eltator_web_view: JavaScript on, web links stay in the view, app links (pay apps) open their app. */
    public static void loadWeb(View root, String url) {
        WebView web = (WebView) root.findViewById(TwUtils.addRInfo("id", "eltator_web_view"));
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // The prefix also matches https; returning false lets the WebView load the link
                // itself.
                if (link.startsWith("http")) {
                    return false;
                }
                try {
                    // Other schemes go to the system; if no app handles one, the failure is only
                    // logged, and returning true keeps the WebView from trying to load it.
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (Exception e) {
                    Log.e("no app for " + link);
                }
                return true;
            }
        });
        web.loadUrl(url);
    }
}

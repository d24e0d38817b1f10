/*
 * Sends one URL-encoded form POST with HttpURLConnection and reports the result. execute() can
 * show a loading dialog, runs send() on a shared cached pool of daemon threads, then posts one
 * callback to the main looper. That callback chooses onSuccess only for HTTP 200. executeSync()
 * runs send() on the calling thread instead. send() writes the status code, message and body into
 * instance fields, which the callback step reads afterwards, so each RequestCall holds the outcome
 * of its latest send.
 */
package com.eltator.gamesdk.net.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.eltator.gamesdk.log.Log;
import com.eltator.gamesdk.widget.TwLoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** One built form POST: sent on a shared background pool, answered once on the main thread. */
public class RequestCall {
    /**
     * A cached pool creates threads as needed and reuses idle ones; daemon threads do not keep the
     * JVM alive.
     */
    private static final Executor POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "eltator-http");
            t.setDaemon(true);
            return t;
        }
    });

    private final String url, params, loadingMsg;
    private final Activity activity;
    private int code;
    /**
     * body starts as "", so callers get "" rather than null when no stream was read.
     */
    private String msg, body = "";

    RequestCall(String url, String params, Activity activity, String loadingMsg) {
        this.url = url;
        this.params = params;
        this.activity = activity;
        this.loadingMsg = loadingMsg;
    }

    public void execute(final CommonCallback cb) {
        if (activity != null) {
            // The dialog is shown on the calling thread before the work is queued, so it stays up
            // while send() runs.
            TwLoadingDialog.showDialogForLoading(activity, loadingMsg != null ? loadingMsg : "加载中...", false);
        }
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                send();
                // send() has returned before this post, so code, msg and body are already set when
                // the main thread reads them.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Any loading dialog shown for this request is over once its answer is in.
                        TwLoadingDialog.cancelDialogForLoading();
                        // Only 200 counts as success; a 204 or 302 goes to onFail together with
                        // whatever body was read.
                        if (code == 200) cb.onSuccess(body, url, params);
                        else cb.onFail(code, msg, url, params, body);
                    }
                });
            }
        });
    }

    /** Sends on the caller's thread; the answer on HTTP 200, else null. */
    public String executeSync() {
        send();
        // null covers both a network failure (code -1) and any status other than 200.
        return code == 200 ? body : null;
    }

    private void send() {
        Log.i("request " + url + " ? " + params);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(10000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = c.getOutputStream();
            out.write(params.getBytes("UTF-8"));
            out.close();
            code = c.getResponseCode();
            msg = c.getResponseMessage();
            // For status 400 and above, the body comes from getErrorStream, which may return null;
            // hence the check below.
            InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                // read returns -1 at end of stream; the loop also stops on a 0-byte read.
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                in.close();
                body = buf.toString("UTF-8");
            }
        } catch (Exception e) {
            // -1 marks a failure before or during the exchange, such as a 10 s timeout or an
            // unknown host; body keeps its previous value.
            code = -1;
            msg = "网络连接失败，请检查网络";
        }
        Log.i("answer " + url + " " + code + " " + body);
    }
}

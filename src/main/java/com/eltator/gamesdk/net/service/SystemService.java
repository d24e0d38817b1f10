/*
 * Posts log lines to SYSTEM_LOG_URL, one fire-and-forget request per call. Each public method
 * picks a "do" action and hands its tag and text to send(). send() adds a type field only when one
 * is given. Nothing is returned; the answer or the failure goes only to the local log.
 */
package com.eltator.gamesdk.net.service;

import com.eltator.gamesdk.log.Log;
import com.eltator.gamesdk.net.http.CommonCallback;
import com.eltator.gamesdk.net.http.PostFormBuilder;
import com.eltator.gamesdk.net.http.TwHttpUtils;

/** Sends info and error lines to the server's system log; the answer is only logged. */
public class SystemService {
    private static final SystemService INSTANCE = new SystemService();

    public static SystemService getInstance() {
        return INSTANCE;
    }

    public void upErrorToServerThread(String tag, String msg) {
        send("up_error", tag, msg, null);
    }

    public void upInfoToServerThread(String tag, String msg) {
        send("up_info", tag, msg, null);
    }

    public void asyncErrorUpInfoData(String tag, String json, String type) {
        send("async_error", tag, json, type);
    }

    private void send(final String action, String tag, String msg, String type) {
        PostFormBuilder b = TwHttpUtils.getInstance().post().url(BaseService.SYSTEM_LOG_URL)
                .addDo(action).addParams("tag", tag).addParams("msg", msg);
        // Only asyncErrorUpInfoData passes a type; the other methods pass null, so the field is
        // left out of the body.
        if (type != null) b.addParams("type", type);
        b.build().execute(new CommonCallback() {
            @Override
            public void onSuccess(String response, String url, String parameters) {
                // Runs on the main thread once RequestCall has the answer.
                Log.i("SystemService " + action + " -> " + response);
            }

            @Override
            public void onFail(int errorCode, String msg, String url, String parameters, String response) {
                Log.e("SystemService " + action + " failed: " + errorCode + " " + msg);
            }
        });
    }
}

/*
 * Gathers form fields for one POST and turns them into a RequestCall. The setters chain and can be
 * called in any order before build(). build() first puts appid, time and sign into a LinkedHashMap
 * and then adds the caller's params. A param with one of those keys replaces its value but keeps
 * its earlier place in the order. Every pair is then URL-encoded into a single body string. The
 * dialog choice and its message are passed on to RequestCall unchanged.
 */
package com.eltator.gamesdk.net.http;

import android.app.Activity;

import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.net.utilss.MD5;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Collects a form POST; build() adds appid, time and sign (a param the caller set wins). */
public class PostFormBuilder {
    private String url, sign, time, msg;
    private final Map<String, String> params = new LinkedHashMap<>();
    private Activity activity;

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    public PostFormBuilder addDo(String action) {
        return addParams("do", action);
    }

    public PostFormBuilder addParams(String key, String value) {
        // A null value is stored as "", so the body carries the key with an empty value rather
        // than the text "null".
        params.put(key, value == null ? "" : value);
        return this;
    }

    public PostFormBuilder isShowprogressDia(boolean show, Activity activity) {
        return isShowprogressDia(show, activity, null);
    }

    public PostFormBuilder isShowprogressDia(boolean show, Activity activity, String message) {
        // With show false the activity is dropped, and RequestCall shows no dialog without one.
        this.activity = show ? activity : null;
        this.msg = message;
        return this;
    }

    public PostFormBuilder overWriteSign(String sign) {
        this.sign = sign;
        return this;
    }

    public PostFormBuilder overWriteTime(String time) {
        this.time = time;
        return this;
    }

    public RequestCall build() {
        // Seconds since the epoch; for example, 1700000000123 ms becomes "1700000000".
        String t = time != null ? time : String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, String> all = new LinkedHashMap<>();
        all.put("appid", TwBaseInfo.gAppId);
        all.put("time", t);
        // The default sign is the MD5 of appid, time and key joined with no separator, computed
        // with the same t that is sent.
        all.put("sign", sign != null ? sign : MD5.getMD5String(TwBaseInfo.gAppId + t + TwBaseInfo.gAppKey));
        all.putAll(params);
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : all.entrySet()) {
                if (body.length() > 0) body.append('&');
                // String.valueOf turns a null appid into "null" so that URLEncoder.encode is never
                // handed null.
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this only wraps the checked exception.
            throw new IllegalStateException(e);
        }
        return new RequestCall(url, body.toString(), activity, msg);
    }
}

package com.eltator.gamesdk.net.http;

/** Raw answer of a request, called once on the main thread by RequestCall. */
public abstract class CommonCallback {

    public abstract void onSuccess(String response, String url, String parameters);

    /**
     * errorCode -1 means the request never got an HTTP answer; response is then whatever body
     * held, "" on a first send.
     */
    public abstract void onFail(int errorCode, String msg, String url, String parameters, String response);
}

/*
 * Parses a raw response string with Gson into the type given at construction and routes it to
 * hooks. A ret of 1 logs success and reaches onNext. Any other ret, any exception, or a transport
 * failure reported through onFail logs the failure and reaches onError plus onErrorData, whose
 * overloads are empty unless a subclass overrides them. On every path the logging runs before the
 * hooks.
 */
package com.eltator.gamesdk.net.http;

import com.hardy.boom.Boom;
import com.eltator.gamesdk.log.Log;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.utils.TwUtils;
import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Callback 自定义的 回调类
 */
public abstract class Callback<T extends BaseData> extends CommonCallback {

    /**
     * Passed to Gson as the target type; it should describe T, because the parsed value is used as
     * T without a check.
     */
    private Type mType;

    public Callback(Type type) {
        mType = type;
    }

    public Type getmType() {
        return mType;
    }

    @Override
    public void onSuccess(String response, String mUrl, String mParameters) {
        try {
            Gson gson = new Gson();
            // Gson returns null for an empty body, so bean.getRet() then throws and the catch
            // reports code -10086.
            T bean = gson.fromJson(response, mType);
            if (bean.getRet() == 1) {
                // onNextData runs inside the try, so an exception thrown from a subclass's onNext
                // is caught and is also reported through onError.
                onNextData(bean, mUrl, mParameters, response);
            } else {
                logFailMessage(bean.getRet(), bean.getMsg(), mUrl, mParameters, response);
                onError(bean.getRet(), bean.getMsg());
                onErrorData(bean.getRet(), bean.getMsg(), mUrl, mParameters, response);
                // Only this server-error path hands the parsed bean to an error hook; the
                // exception path and onFail do not.
                onErrorData(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("eltator", e.getMessage() + "");
            logFailMessage(-10086, "请求数据失败:" + e.getMessage(), mUrl, mParameters, response);
            // Every exception here uses code -10086; a null exception message is concatenated as
            // the text "null".
            onError(-10086, "请求数据失败:" + e.getMessage());
            onErrorData(-10086, "请求数据失败:" + e.getMessage(), mUrl, mParameters, response);
            // Besides the callbacks, records an event named net_analysis_error carrying the
            // exception text, url, parameters and raw response, with status false.
            Boom.create("net_analysis_error")
                    .message(TwUtils.getExceptionText(e))
                    .put("parameters", mParameters).put("data", response).status(false).put("url", mUrl)
                    .endEvent();
        }
    }


    @Override
    public void onFail(int errorCode, String msg, String url, String parameModel, String response) {
        // Runs the same logging and hooks as a server error, except the bean overload of
        // onErrorData, since no bean was parsed.
        logFailMessage(errorCode, msg, url, parameModel, response);
        onError(errorCode, msg);
        onErrorData(errorCode, msg, url, parameModel, response);
    }

    protected abstract void onNext(T data);

    protected abstract void onError(int errorCode, String msg);

    /**
     * 请求成功
     */
    public void onNextData(T bean, String mUrl, String mParameters, String response) {
        logSuccessMessage(mUrl, mParameters, response);
        onNext(bean);
    }

    /**
     * 请求失败
     */
    public void onErrorData(int errorCode, String msg, String url, String parameModel, String response) {
    }

    /**
     * 请求失败
     */
    public void onErrorData(T bean) {
    }


    private void logSuccessMessage(String mUrl, String mParameters, String response) {
        Log.i("\n" +
                "Callback onSuccess: \n" +
                "<-----begin----->\n" +
                "url : " + mUrl + "\n" +
                "mParameters : " + mParameters + "\n" +
                "json is " + response + "\n" +
                "<-----end----->");
    }

    private void logFailMessage(int errorCode, String msg, String url, String parameModel, String response) {
        Log.e("\n" +
                "Callback onFail: \n" +
                "<-----begin----->" +
                "url : " + url + "\n" +
                "mParameters : " + parameModel + "\n" +
                "errorCode : " + errorCode + "\n" +
                "errorMsg : " + msg + "\n" +
                "json : " + response + "\n" +
                "<-----end----->");
    }
}

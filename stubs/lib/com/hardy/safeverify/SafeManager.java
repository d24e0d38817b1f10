// Stand-in for the hardy device-environment check: answers at once with SafeLibUtil's environment description.
package com.hardy.safeverify;

import android.content.Context;

import com.eltator.gamesdk.utils.SafeLibUtil;

import org.json.JSONObject;

public class SafeManager {
    public interface CallBack {
        void onComplete(JSONObject desData);
    }

    public static void env(Context context, CallBack callBack) {
        JSONObject env = SafeLibUtil.env(context);
        callBack.onComplete(env != null ? env : new JSONObject());
    }
}

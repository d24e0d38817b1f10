package com.eltator.game.sdk;

import java.util.Map;

/** The SDK params of the plug-in config (TW_APPID, TW_APPKEY, TW_Channel, TW_SDK_VERSION_CODE). */
public class TWSDKParams {
    private final Map<String, String> params;

    public TWSDKParams(Map<String, String> params) {
        this.params = params;
    }

    public boolean contains(String key) {
        return params.containsKey(key);
    }

    public int getInt(String key) {
        // The key must be present and hold an integer. Surrounding spaces are trimmed; anything
        // else throws.
        return Integer.parseInt(params.get(key).trim());
    }

    public String getString(String key) {
        return params.get(key);
    }
}

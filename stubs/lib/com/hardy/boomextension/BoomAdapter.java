// Stand-in for the Boom event recorder's adapter: holds the app, the sender and the SDK parameters.
package com.hardy.boomextension;

import android.content.Context;

import com.hardy.boomhttp.DefaultBoomAdapter;

public class BoomAdapter {
    private final SDKParam param;

    public BoomAdapter(Context context, DefaultBoomAdapter sender, SDKParam param) {
        this.param = param;
    }

    @Override
    public String toString() {
        return String.valueOf(param);
    }
}

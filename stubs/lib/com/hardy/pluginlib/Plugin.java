// Stand-in for the hardy plug-in loader: this app ships no plug-ins, so load() only logs.
package com.hardy.pluginlib;

import android.app.Activity;
import android.util.Log;

public class Plugin {
    private Activity activity;

    public Plugin(Activity activity) {
        this.activity = activity;
    }

    public void load() {
        Log.i("eltator", "plugin load: no plug-in to load for " + activity);
    }

    public void release() {
        activity = null;
    }
}

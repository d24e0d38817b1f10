package com.a.b.c.a;

import android.content.Context;
import android.content.res.Configuration;

import com.eltator.game.sdk.TWApplicationListener;

import java.util.ArrayList;
import java.util.List;

/** An application listener in the package that a "." name stands for; records what it receives. */
public class Recorder implements TWApplicationListener {
    /**
     * Static and shared by every subclass, so tests must clear it after each run.
     */
    public static final List<String> calls = new ArrayList<>();

    private void add(String what) {
        // The simple class name tells subclasses apart in the recorded order.
        calls.add(getClass().getSimpleName() + " " + what);
    }

    public void onTwProxyAttachBaseContext(Context base) {
        add("attach");
    }

    public void onTwProxyConfigurationChanged(Configuration newConfig) {
        add("changed");
    }

    public void onTwProxyCreate() {
        add("create");
    }
}

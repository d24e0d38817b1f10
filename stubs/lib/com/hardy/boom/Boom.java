// Stand-in for the Boom event recorder: keeps the open events by name and logs each one when it ends.
package com.hardy.boom;

import android.app.Application;
import android.util.Log;

import com.hardy.boomextension.BoomAdapter;

import java.util.HashMap;
import java.util.Map;

public class Boom {
    static final Map<String, BoomEvent> OPEN = new HashMap<>();

    public static void init(Application app, BoomAdapter adapter) {
        Log.i("eltator", "boom init " + adapter);
    }

    /** The open event with that name (created when absent), with key set. */
    public static BoomEvent put(String event, String key, Object value) {
        synchronized (OPEN) {
            BoomEvent e = OPEN.get(event);
            return (e != null ? e : create(event)).put(key, value);
        }
    }

    /** Opens a fresh event with that name. */
    public static BoomEvent create(String event) {
        BoomEvent e = new BoomEvent(event);
        synchronized (OPEN) {
            OPEN.put(event, e);
        }
        return e;
    }

    public static void endEvent(String event, boolean ok) {
        endEvent(event, ok, null);
    }

    public static void endEvent(String event, boolean ok, String msg) {
        BoomEvent e;
        synchronized (OPEN) {
            e = OPEN.get(event);
        }
        if (e == null) e = new BoomEvent(event);
        if (msg != null) e.message(msg);
        e.status(ok).endEvent();
    }

    /** Drops the open events. */
    public static void release() {
        synchronized (OPEN) {
            OPEN.clear();
        }
    }
}

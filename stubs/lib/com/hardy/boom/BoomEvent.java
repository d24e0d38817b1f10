// Stand-in for the Boom event recorder: one event's fields, message and status, logged by endEvent.
package com.hardy.boom;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class BoomEvent {
    private final String name;
    private final Map<String, Object> fields = new LinkedHashMap<>();
    private String message;
    private boolean status;

    BoomEvent(String name) {
        this.name = name;
    }

    public synchronized BoomEvent put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    public synchronized BoomEvent message(String msg) {
        message = msg;
        return this;
    }

    public synchronized BoomEvent status(boolean ok) {
        status = ok;
        return this;
    }

    public void endEvent() {
        synchronized (Boom.OPEN) {
            if (Boom.OPEN.get(name) == this) Boom.OPEN.remove(name);
        }
        synchronized (this) {
            Log.i("eltator", "boom " + name + " status=" + status
                    + (message != null ? " message=" + message : "") + " " + fields);
        }
    }
}

/*
 * Loads the plug-in config asset into two name-to-value maps held by one shared instance, and
 * serves them as a TWSDKParams view and as plug-in class names by type. loadPluginInfo must run
 * before the other two give anything, and each call replaces what the previous call read.
 * getMetaData reads the manifest meta-data, separately from the asset.
 */
package com.eltator.game.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads assets/eltator_plugin_config.xml: {@code <param name value/>} entries are the SDK params,
 * {@code <plugin type="user|pay" name="class"/>} entries name the channel plug-ins.
 */
public class TWPluginFactory {
    private static TWPluginFactory instance;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, String> plugins = new HashMap<>();

    public static TWPluginFactory getInstance() {
        if (instance == null) instance = new TWPluginFactory();
        return instance;
    }

    public void loadPluginInfo(Context base) throws FileNotFoundException {
        // Clearing first makes a second load a full replacement rather than a merge.
        params.clear();
        plugins.clear();
        try (InputStream in = base.getAssets().open("eltator_plugin_config.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                if ("param".equals(parser.getName())) {
                    // A repeated name keeps the last value; a missing attribute stores null as the
                    // key or value.
                    params.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                } else if ("plugin".equals(parser.getName())) {
                    plugins.put(parser.getAttributeValue(null, "type"), parser.getAttributeValue(null, "name"));
                }
            }
        } catch (FileNotFoundException e) {
            // A missing asset goes to the caller, while parse errors are only logged and keep the
            // entries read before the error.
            throw e;
        } catch (Exception e) {
            Log.e("eltator", "bad eltator_plugin_config.xml: " + e);
        }
    }

    public TWSDKParams getSDKParams(Context base) {
        // The wrapper keeps this same map, so a later loadPluginInfo changes params already handed
        // out.
        return new TWSDKParams(params);
    }

    /** The class name of the channel plug-in for "user" or "pay"; null or empty when none. */
    public String getPluginName(String type) {
        return plugins.get(type);
    }

    public Bundle getMetaData(Context base) {
        try {
            Bundle b = base.getPackageManager()
                    .getApplicationInfo(base.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Without meta-data an empty Bundle is returned, so a caller's get yields null instead
            // of failing.
            if (b != null) return b;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("eltator", "getMetaData: " + e);
        }
        return new Bundle();
    }
}

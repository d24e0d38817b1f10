package com.eltator.gamesdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/** Gson helpers; fromJson gives null for JSON that does not parse. */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            // JsonSyntaxException is a JsonParseException, so malformed text also ends here;
            // callers must check for null.
            return GSON.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static String toJson(Object o) {
        return GSON.toJson(o);
    }
}

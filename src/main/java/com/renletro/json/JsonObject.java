/*
 * Wraps an org.json object. put stores values through wrap, and the getters map org.json values
 * back: nested objects and arrays become JsonObject and JsonArray, and JSON null becomes Java
 * null. The json field is package-shared, so wrapping and unwrapping pass the same object.
 */
package com.renletro.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/** A JSON object (org.json underneath) with typed getters that answer null or 0 for a missing key. */
public class JsonObject {
    final JSONObject json;

    public JsonObject() {
        this(new JSONObject());
    }

    JsonObject(JSONObject json) {
        this.json = json;
    }

    public JsonObject put(String key, Object value) {
        try {
            json.put(key, wrap(value));
        } catch (JSONException e) {
            // org.json's checked JSONException is rethrown unchecked, so put can still be chained.
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    /** The value, with nested arrays and objects as JsonArray and JsonObject. */
    public Object get(String key) {
        Object v = json.opt(key);
        return v instanceof JSONArray ? new JsonArray((JSONArray) v)
                : v instanceof JSONObject ? new JsonObject((JSONObject) v) : v == JSONObject.NULL ? null : v;
    }

    public String getString(String key) {
        // A key holding JSON null answers null, not the text "null"; numbers and booleans come
        // back as their text.
        return json.has(key) && !json.isNull(key) ? json.optString(key) : null;
    }

    public Integer getInteger(String key) {
        Object v = json.opt(key);
        // A number is cut to an int (3.9 gives 3). A string is parsed, so "12" gives 12 and
        // non-numeric text throws NumberFormatException. Any other value gives null.
        return v instanceof Number ? Integer.valueOf(((Number) v).intValue())
                : v instanceof String ? Integer.valueOf((String) v) : null;
    }

    public int getIntValue(String key) {
        Integer v = getInteger(key);
        return v == null ? 0 : v.intValue();
    }

    public String toJsonString() {
        return json.toString();
    }

    static Object wrap(Object value) {
        if (value instanceof JsonObject)
            return ((JsonObject) value).json;
        if (value instanceof JsonArray)
            return ((JsonArray) value).json;
        if (value instanceof Map)
            return new JSONObject((Map) value);
        return value == null ? JSONObject.NULL : value;
    }
}

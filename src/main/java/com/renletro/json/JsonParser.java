/*
 * Parses JSON text into JsonArray or JsonObject, turning org.json's checked JSONException into an
 * IllegalArgumentException whose message carries the text. Text whose top level is the other kind,
 * such as an array given to parseObject, fails the same way.
 */
package com.renletro.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reads JSON text. */
public class JsonParser {
    public static JsonArray parseArray(String text) {
        try {
            return new JsonArray(new JSONArray(text));
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a JSON array: " + text, e);
        }
    }

    public static JsonObject parseObject(String text) {
        try {
            return new JsonObject(new JSONObject(text));
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a JSON object: " + text, e);
        }
    }
}

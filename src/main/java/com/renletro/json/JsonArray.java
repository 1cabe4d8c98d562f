/*
 * Wraps an org.json array. add converts values through JsonObject.wrap, so JsonObject, JsonArray
 * and Map values nest as JSON and null becomes JSON null.
 */
package com.renletro.json;

import org.json.JSONArray;
import org.json.JSONObject;

/** A JSON array of objects. */
public class JsonArray {
    final JSONArray json;

    public JsonArray() {
        this(new JSONArray());
    }

    JsonArray(JSONArray json) {
        this.json = json;
    }

    public int size() {
        return json.length();
    }

    public JsonObject getJsonObject(int i) {
        // Null for an element that is not an object, or for an index out of range.
        JSONObject o = json.optJSONObject(i);
        return o == null ? null : new JsonObject(o);
    }

    public JsonArray add(Object value) {
        json.put(JsonObject.wrap(value));
        return this;
    }

    public String toJsonString() {
        return json.toString();
    }
}

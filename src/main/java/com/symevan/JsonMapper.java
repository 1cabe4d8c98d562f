package com.symevan;

import com.google.gson.Gson;

/** Maps JSON text to beans. */
public class JsonMapper {

    private final Gson gson = new Gson();

    public Object fromJson(String json, Class type) {
        return gson.fromJson(json, type);
    }
}

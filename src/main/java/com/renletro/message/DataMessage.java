package com.renletro.message;

import com.renletro.json.JsonObject;

/** A management-centre message with a JSON body; the answer's outcome is its RESULT field (0 = done). */
public class DataMessage extends ApduCommand {
    private final JsonObject body;

    public DataMessage() {
        this(new JsonObject());
    }

    public DataMessage(JsonObject body) {
        this.body = body;
    }

    public DataMessage put(String key, Object value) {
        body.put(key, value);
        return this;
    }

    public Object get(String key) {
        return body.get(key);
    }

    @Override
    public DataMessage command(byte command) {
        super.command(command);
        return this;
    }

    @Override
    public DataMessage flag(byte flag) {
        super.flag(flag);
        return this;
    }

    /** The RESULT field, -1 when the answer has none. */
    public Integer result() {
        Integer r = body.getInteger("RESULT");
        return r == null ? Integer.valueOf(-1) : r;
    }

    public JsonObject body() {
        return body;
    }
}

package com.symevan;

import java.util.EventObject;

/** A reader event: its type and the data or message that came with it. */
public class SwipeEvent extends EventObject {

    public static final int TYPE_CONNECTED = 1;
    public static final int TYPE_DISCONNECTED = 2;
    public static final int TYPE_PARSEDATA = 3;
    public static final int TYPE_IC_INSERTED = 4;
    public static final int TYPE_IC_REMOVED = 5;

    private final int type;
    private final String value;

    public SwipeEvent(Object source, int type, String value) {
        super(source);
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}

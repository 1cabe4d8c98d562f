package com.renletro.reader;

import java.util.UUID;

/** The serial number of the current read, sent with its report. */
public class GuidUtils {
    private static final GuidUtils instance = new GuidUtils();
    private String current;

    public static GuidUtils getInstance() {
        return instance;
    }

    public synchronized void newRandom() {
        current = UUID.randomUUID().toString();
    }

    /** The current serial number; a new one when none was made since the last {@link #clearUUID()}. */
    public synchronized String getCurrentId() {
        if (current == null)
            newRandom();
        return current;
    }

    public synchronized void clearUUID() {
        current = null;
    }
}

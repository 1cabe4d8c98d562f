package com.renletro.connection;

/** Readies the HTTP stack for the result upload (no pooled connections: one request each). */
public enum ConnectionManager {
    INSTANCSE;

    public void prepare() {
        System.setProperty("http.keepAlive", "false");
    }
}

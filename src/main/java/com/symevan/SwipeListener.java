package com.symevan;

/** Receives the events of a reader handler. */
public interface SwipeListener {

    void onConnected(SwipeEvent event);

    void onDisconnected(SwipeEvent event);

    void onStarted(SwipeEvent event);

    void onStopped(SwipeEvent event);

    void onParseData(SwipeEvent event);

    void onICDetected(SwipeEvent event);
}

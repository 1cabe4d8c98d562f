package com.renletro.sdk;

/** State of the connection to the WangPOS service, reported on the main thread. */
public interface SdkListener {
    void onConnected();

    void onDisconnected();

    void onError(String message);
}

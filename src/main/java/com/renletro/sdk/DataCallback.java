package com.renletro.sdk;

public interface DataCallback {
    /** A status message of the channel (registration acknowledged, delivery reports). */
    void onAuth(String message);

    /** Data another party sent to this app over the channel. */
    void onInfo(String data);
}

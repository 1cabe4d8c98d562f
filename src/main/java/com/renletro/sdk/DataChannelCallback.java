package com.renletro.sdk;

/** Data-channel module ({@code getModule(DataChannelCallback.class)}): what the channel delivers to this app. */
public interface DataChannelCallback {
    void setListener(DataResultListener listener);
}

package com.renletro.sdk;

public interface BizResultListener {
    /** A business response to this app. */
    void onResponse(String transId, String errInfo, byte[] data);

    /** The outcome of subscribing to business events. */
    void onResult(boolean ok, String message);
}

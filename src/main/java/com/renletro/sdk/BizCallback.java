package com.renletro.sdk;

/** Business-invoke module ({@code getModule(BizCallback.class)}): business events of this app. */
public interface BizCallback {
    void setListener(BizResultListener listener);
}

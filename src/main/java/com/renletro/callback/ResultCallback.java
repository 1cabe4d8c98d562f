package com.renletro.callback;

import android.os.Parcel;

/** Receives what the Landi master controller sends back: an event, or the reply of a call. */
public interface ResultCallback {
    void onResult(Parcel result);
}

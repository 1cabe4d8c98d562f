package com.renletro.sdk;

public interface PhotographCallback {
    /** {@code code} 1 with the picture, else 0 with an error text. */
    void onResult(int code, byte[] image, String error);
}

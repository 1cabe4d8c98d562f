/*
 * Adds an error report to DataCallback's status and data messages.
 */
package com.renletro.sdk;

public interface DataResultListener extends DataCallback {
    void onError(String message);
}

/*
 * Receives raw bytes from the acoustic-link module through onData.
 */
package com.renletro.sdk;

public interface SonarCallback {
    void onData(byte[] data);
}

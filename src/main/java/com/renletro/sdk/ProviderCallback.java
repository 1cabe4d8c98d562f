/*
 * Receives the provided services with their count, or an error message.
 */
package com.renletro.sdk;

import java.util.List;

public interface ProviderCallback {
    void onProvide(List services, int count);

    void onError(String message);
}

/*
 * Adds to BaseService a session start that takes font settings, and a close.
 */
package com.renletro.sdk;

public interface ExtendedService extends BaseService {

    void startSession(String sessionId, FontFamily default_family, FontSize2 small, FontWeight extralight);

    void close();
}

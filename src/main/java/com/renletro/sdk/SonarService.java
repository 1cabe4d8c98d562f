package com.renletro.sdk;

/** Acoustic-link module ({@code getModule(SonarService.class)}): data received by sound. */
public interface SonarService {
    void setListener(SonarCallback listener);
}

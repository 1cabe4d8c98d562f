package com.renletro.sdk;

/** Camera module ({@code getModule(PhotographService.class)}): photos taken on the terminal. */
public interface PhotographService {
    void setListener(PhotographCallback listener);
}

package com.renletro.sdk;

/** Business-provider module ({@code getModule(ProviderListener.class)}): the services provided on the terminal. */
public interface ProviderListener {
    void setListener(ProviderCallback listener);
}

package com.renletro.masterclient;

/** What {@link ListenerManager} tells its client: quit, and when it is inside a callback of the master controller. */
public interface ClientListener {
    void forceQuit();

    void setCallDepth(int depth);

    void resetCallDepth();
}

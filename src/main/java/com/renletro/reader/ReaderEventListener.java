package com.renletro.reader;

/** Told of the reader's and the network's state: 0 no reader, 2 connecting, 3 connected, 4 no network, 5 connecting, 6 connected. */
public interface ReaderEventListener {
    void stateChanged(int state);
}

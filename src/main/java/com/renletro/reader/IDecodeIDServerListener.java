package com.renletro.reader;

/** Told which decode server a read is using. */
public interface IDecodeIDServerListener {
    void getThisServer(String host, int port);

    /** {@code attempt}: the how-manyth try on this server. */
    void getThisServer(String host, int port, int attempt);
}

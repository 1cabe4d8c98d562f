package com.renletro.reader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where read results are reported ({@link ReaderUtil#uploadResult}): the report hosts, each with the address last
 * used for it (tried with {@link #defaultPort} when the name does not resolve), and the key the report is
 * encrypted with. No report host is set until the embedding app or a caller adds one.
 */
public enum AppSettings {
    INSTANCE;

    public static int defaultPort = 80;
    public final Map<String, String> hostAddresses = new ConcurrentHashMap<>();
    private String key = "SRReaderResultUp";

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}

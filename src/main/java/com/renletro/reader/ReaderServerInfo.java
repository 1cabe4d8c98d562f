/*
 * Holds one decode server's address, ports, name and measured delay as a serializable value, with
 * setters that return this so calls chain, as in new ReaderServerInfo().host(h).port(p).
 */
package com.renletro.reader;

import java.io.Serializable;

/** A decode server: its host, decode port, management (latency probe) port, name and measured delay. */
public class ReaderServerInfo implements Serializable {
    private String host;
    private int port;
    private int mport;
    private int priority;
    private String name;

    public ReaderServerInfo host(String host) {
        this.host = host;
        return this;
    }

    public String host() {
        return host;
    }

    public ReaderServerInfo port(int port) {
        this.port = port;
        return this;
    }

    public int port() {
        return port;
    }

    public ReaderServerInfo mport(int mport) {
        this.mport = mport;
        return this;
    }

    public int mport() {
        return mport;
    }

    /** The measured delay in milliseconds; 0 not measured yet, Integer.MAX_VALUE unreachable. */
    public ReaderServerInfo priority(int priority) {
        this.priority = priority;
        return this;
    }

    public int priority() {
        return priority;
    }

    public ReaderServerInfo name(String name) {
        this.name = name;
        return this;
    }

    /**
     * Two entries are equal when host and port match (with null hosts equal to each other); name,
     * mport and priority are ignored, so re-measuring a server's delay does not make it a
     * different entry.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ReaderServerInfo))
            return false;
        ReaderServerInfo s = (ReaderServerInfo) o;
        return port == s.port && (host == null ? s.host == null : host.equals(s.host));
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal entries hash alike in sets and maps.
        return (host == null ? 0 : host.hashCode()) * 31 + port;
    }

    @Override
    public String toString() {
        // With name "A", host "h" and port 9 this gives "A h:9"; with no name it gives "h:9".
        return (name == null ? "" : name + " ") + host + ":" + port;
    }
}

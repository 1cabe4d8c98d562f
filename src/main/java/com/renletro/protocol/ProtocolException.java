package com.renletro.protocol;

/** The peer answered something the management protocol does not allow (or reported it could not read ours). */
public class ProtocolException extends Exception {
    public ProtocolException() {
        super("protocol error");
    }

    public ProtocolException(String message) {
        super(message);
    }
}

package com.renletro.exception;

/** The master controller does not know this client or device. */
public class NotFoundException extends Exception {
    public NotFoundException() {
        super("The master controller does not know this client or device");
    }
}

package com.renletro.exception;

/** The device is held by another client of the master controller. */
public class ResourceBusyException extends Exception {
    public ResourceBusyException() {
        super("The device is held by another client of the master controller");
    }
}

package com.renletro.exception;

/** The master-controller service is missing, died, or refused a call. */
public class ServiceException extends Exception {
    public ServiceException() {
    }

    public ServiceException(String message) {
        super(message);
    }
}

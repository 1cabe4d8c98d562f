package com.renletro.exception;

/** A WangPOS SDK call failed (the service is missing or its call failed). */
public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}

package com.renletro.exception;

/** The master controller refused a permission this client asked for. */
public class PermissionException extends Exception {
    public PermissionException() {
        super("The master controller refused a permission this client asked for");
    }
}

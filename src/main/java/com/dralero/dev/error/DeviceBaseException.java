package com.dralero.dev.error;

/** An error of a terminal device or of its service. */
public abstract class DeviceBaseException extends Exception {

    protected DeviceBaseException(String reason) {
        super(reason);
    }

    /** @return what went wrong, as text for the user */
    public String getErrorReason() {
        return super.getMessage();
    }

    @Override
    public String getMessage() {
        return getErrorReason();
    }
}

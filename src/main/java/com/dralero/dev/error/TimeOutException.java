/*
 * Error for an operation that timed out; its reason text is fixed.
 */
package com.dralero.dev.error;

public class TimeOutException extends DeviceBaseException {

    public TimeOutException() {
        super("操作超时");
    }
}

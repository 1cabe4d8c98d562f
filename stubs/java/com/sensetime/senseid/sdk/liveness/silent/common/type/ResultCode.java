package com.sensetime.senseid.sdk.liveness.silent.common.type;

/**
 * Stand-in for SenseID silent liveness's ResultCode (vendor SDK with native code and a licence file, not served by
 * any registry): the outcome of initialisation or detection, with the numeric code the app's messages are keyed by.
 */
public enum ResultCode {
    OK(-1),
    CANCELED(0),
    ERROR_PERMISSION_DENIED(2),
    ERROR_CAMERA(3),
    ERROR_LICENSE_FILE_NOT_FOUND(4),
    ERROR_WRONG_STATE(5),
    ERROR_LICENSE_EXPIRED(6),
    ERROR_LICENSE_PACKAGE_NAME_MISMATCH(7),
    ERROR_LICENSE_INVALID(8),
    ERROR_TIMEOUT(9),
    ERROR_MODEL_FAIL_TO_LOAD(10),
    ERROR_MODEL_FILE_NOT_FOUND(11),
    ERROR_API_KEY_INVALID(12),
    ERROR_SERVER(14),
    DETECT_FAILED(15),
    ERROR_NETWORK_TIMEOUT(20),
    ERROR_INVALID_ARGUMENTS(21);

    private final int code;

    ResultCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}

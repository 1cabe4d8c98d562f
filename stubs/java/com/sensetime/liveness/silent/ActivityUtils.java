package com.sensetime.liveness.silent;

import com.sensetime.senseid.sdk.liveness.silent.common.type.ResultCode;

/**
 * Stand-in for the SenseID silent liveness sample's ActivityUtils (vendor SDK, not served by any registry).
 */
public class ActivityUtils {

    /** The numeric code of a result, as the app's error messages are keyed. */
    public static int convertResultCode(ResultCode resultCode) {
        return resultCode.getCode();
    }
}

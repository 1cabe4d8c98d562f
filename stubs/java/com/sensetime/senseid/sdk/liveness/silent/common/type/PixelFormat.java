package com.sensetime.senseid.sdk.liveness.silent.common.type;

/**
 * Stand-in for SenseID silent liveness's PixelFormat (vendor SDK, not served by any registry): camera frame formats.
 */
public enum PixelFormat {
    NV21, BGR888
}

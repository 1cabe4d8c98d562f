package com.dralero.mid.inf;

/** A device driver of the terminal, as DeviceFactory hands it out. */
public interface UpdateUtil {
}

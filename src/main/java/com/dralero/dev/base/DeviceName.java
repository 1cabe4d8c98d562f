package com.dralero.dev.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the terminal service a device manager talks to: {@code bName} is the name the service is
 * registered under with the system's ServiceManager, {@code sName} the service's own name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DeviceName {
    String bName();

    String sName();
}

package device.symevan;

import java.security.Permission;

/**
 * Stand-in for the end of the app's process: while armed, {@code System.exit} is recorded and refused, so the
 * JVM hosting the run goes on ({@code Process.killProcess} is recorded by Robolectric). Java 17 warns once
 * that a security manager was set.
 */
public final class ProcessExit {

    public static volatile Integer status;

    public static void arm() {
        status = null;
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int code) {
                status = code;
                throw new SecurityException("process exit " + code);
            }
        });
    }

    public static void disarm() {
        System.setSecurityManager(null);
    }

    private ProcessExit() {
    }
}

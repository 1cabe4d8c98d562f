package device;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the terminal's service registry under Robolectric: puts a stand-in Binder where the code looks
 * for it, in the service manager ({@code ServiceManager.getService(name)}) or behind {@code bindService(intent)}.
 * Robolectric's service manager only hands out Binders it makes itself, so the Binder it made for the name is
 * replaced by the stand-in.
 */
public final class SystemServices {

    public static void add(String name, Binder binder) {
        ShadowServiceManager.addBinderService(name, IInterface.class, () -> binder);
        Map<String, ?> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        ReflectionHelpers.setField(services.get(name), "cachedBinder", binder);
    }

    /** {@code bindService} with an intent of this action and package connects to {@code binder}. */
    public static void bind(String action, String packageName, IBinder binder) {
        Intent intent = new Intent(action).setPackage(packageName);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(packageName, packageName + ".Service"), binder);
    }

    /** Runs what was posted to the main thread (service connections, callbacks). */
    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

}

package cn.weipass.service;

import android.app.Notification;
import android.os.IBinder;

import com.renletro.ipc.WeiposServiceStub;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the WangPOS "WUI" system service ({@code WeiposService} in the service manager, package
 * {@code cn.weipass.service}): it hands out the terminal's services by name and forgets an app's registrations
 * when asked.
 */
public class WeiposService extends WeiposServiceStub {
    public static final String NAME = "WeiposService";
    public static final String VERSION = "WUI 2.1.0 (stand-in)";

    public final LatticePrinterService printer = new LatticePrinterService();
    public final BizChannel channel = new BizChannel();
    public final BizInvokeService bizInvoke = new BizInvokeService();
    public final BizProviderService provider = new BizProviderService();
    public final Camera camera;
    public final Sonar sonar = new Sonar();
    public final Beeper beeper = new Beeper();
    public final Leds leds = new Leds();
    public final MagneticReader magnetic = new MagneticReader();
    public final PsamReader psam = new PsamReader();
    public Notification foreground;
    private final Map<String, IBinder> services = new LinkedHashMap<>();

    /** {@code photoDir}: where the camera saves its pictures. */
    public WeiposService(File photoDir) {
        camera = new Camera(photoDir);
        services.put("service_lattice_print", printer);
        services.put("service_biz", channel);
        services.put("service_biz_invoke", bizInvoke);
        services.put("service_biz_provider", provider);
        services.put("service_photograph", camera);
        services.put("service_sonar", sonar);
        services.put("service_beep", beeper);
        services.put("service_led", leds);
        services.put("service_magnetic", magnetic);
        services.put("service_psam", psam);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public IBinder getService(String name) {
        return services.get(name);
    }

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    public void setForegroundAndNotification(int id, Notification notification) {
        foreground = notification;
    }

    @Override
    public void unregisterByPackage(String packageName) {
        channel.unregisterPackage(packageName);
        bizInvoke.unregisterPackage(packageName);
        provider.unregister(packageName);
    }

    @Override
    public List<String> listServiceNames() {
        return new ArrayList<>(services.keySet());
    }
}

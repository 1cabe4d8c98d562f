package me.jessyan.autosize.external;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AndroidAutoSize's ExternalAdaptManager (not served by any registry): keeps the adaptation
 * given for each third-party activity.
 */
public class ExternalAdaptManager {

    private final Map<String, ExternalAdaptInfo> adaptInfos = new HashMap<>();

    public ExternalAdaptManager addExternalAdaptInfoOfActivity(Class<?> activityClass, ExternalAdaptInfo info) {
        adaptInfos.put(activityClass.getCanonicalName(), info);
        return this;
    }
}

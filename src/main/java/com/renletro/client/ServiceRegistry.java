/*
 * Maps each public SDK interface to the client class that implements it and creates one instance
 * per interface on first request. getInstance creates the registry lazily. resolve returns a
 * cached instance when there is one. Otherwise it instantiates the mapped class through its
 * no-argument constructor and caches it.
 */
package com.renletro.client;

import com.renletro.sdk.AudioService;
import com.renletro.sdk.BankCardReader;
import com.renletro.sdk.BarcodeService;
import com.renletro.sdk.BizCallback;
import com.renletro.sdk.CardService;
import com.renletro.sdk.DataChannelCallback;
import com.renletro.sdk.DeviceInfoService;
import com.renletro.sdk.ExtendedService;
import com.renletro.sdk.IdCardService;
import com.renletro.sdk.MagneticService;
import com.renletro.sdk.PhotographService;
import com.renletro.sdk.ProviderListener;
import com.renletro.sdk.RfidService;
import com.renletro.sdk.SonarService;

import java.util.HashMap;

final class ServiceRegistry {

    private static ServiceRegistry instance;

    static final ServiceRegistry getInstance() {
        if (instance == null)
            instance = new ServiceRegistry();
        return instance;
    }

    /**
     * Cache of created clients keyed by interface. Only successful constructions are stored, so a
     * failed one is tried again on the next resolve.
     */
    private final HashMap instances = new HashMap();

    /**
     * Fixed at construction, mapping interface to implementing class. For example,
     * resolve(PhotographService.class) yields a PhotographClient.
     */
    private final HashMap implementations = new HashMap();

    private ServiceRegistry() {
        implementations.put(DeviceInfoService.class, DeviceInfoClient.class);
        implementations.put(BarcodeService.class, BarcodeClient.class);
        implementations.put(IdCardService.class, IdCardClient.class);
        implementations.put(AudioService.class, AudioClient.class);
        implementations.put(SonarService.class, SonarClient.class);
        implementations.put(BizCallback.class, BizServiceInvoker.class);
        implementations.put(ProviderListener.class, ServiceManagerClient.class);
        implementations.put(CardService.class, CardClient.class);
        implementations.put(BankCardReader.class, ScannerClient.class);
        implementations.put(ExtendedService.class, PrintClient.class);
        implementations.put(MagneticService.class, MagneticClient.class);
        implementations.put(PhotographService.class, PhotographClient.class);
        implementations.put(RfidService.class, RfidClient.class);
        implementations.put(DataChannelCallback.class, DataChannelClient.class);
    }

    final Object resolve(Class type) {
        Object service = this.instances.get(type);
        if (service == null) {
            // An unmapped type gives a null class; the exception that follows is caught below, and
            // null is returned.
            Class clazz = (Class) this.implementations.get(type);
            try {
                // The client constructors connect to their remote service, so the first resolve
                // for a type does that work. Constructor exceptions such as SdkException are
                // caught, and null is returned.
                service = clazz.newInstance();
                this.instances.put(type, service);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return service;
    }
}

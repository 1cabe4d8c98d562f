/*
 * Forwards the two business-provider callbacks to the owning ServiceManagerClient's dispatch: a
 * service list goes as code 0 with its count, and an error text as code 1 with count 0.
 */
package com.renletro.client;

import com.renletro.bizprovider.BizProviderEventCallbackStub;

import java.util.List;

/** Receives the business-provider events for {@link ServiceManagerClient}: 0 = service list, 1 = error. */
class ProviderCallbackAdapter extends BizProviderEventCallbackStub {

    private final ServiceManagerClient owner;

    ProviderCallbackAdapter(ServiceManagerClient owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(List services, int count) {
        owner.dispatch(0, services, count);
    }

    @Override
    public void onEvent(String error) {
        owner.dispatch(1, error, 0);
    }
}

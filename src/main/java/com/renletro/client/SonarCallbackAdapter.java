package com.renletro.client;

import com.renletro.sonar.SonarCallbackHelper;

/** Receives the sonar data for {@link SonarClient} on its handler. */
class SonarCallbackAdapter extends SonarCallbackHelper {

    private final SonarClient owner;

    SonarCallbackAdapter(SonarClient owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(byte[] data) {
        if (owner.handler != null)
            owner.handler.obtainMessage(0, data).sendToTarget();
    }
}

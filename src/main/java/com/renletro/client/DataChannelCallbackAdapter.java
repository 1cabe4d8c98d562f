package com.renletro.client;

import com.renletro.ipc.BizCallbackStub;

import java.nio.charset.StandardCharsets;

/**
 * Receiver that {@link DataChannelClient} registers on the data channel: status messages go to the listener's
 * {@code onAuth}, data to its {@code onInfo}, on the client's handler.
 */
class DataChannelCallbackAdapter extends BizCallbackStub {

    private final DataChannelClient owner;

    DataChannelCallbackAdapter(DataChannelClient owner) {
        this.owner = owner;
    }

    @Override
    public void onData(byte[] data) {
        post(1, data != null ? new String(data, StandardCharsets.UTF_8) : null);
    }

    @Override
    public void onMessage(String message) {
        post(0, message);
    }

    private void post(int what, String text) {
        if (owner.handler != null)
            owner.handler.obtainMessage(what, new Object[]{owner.listener, text}).sendToTarget();
    }
}

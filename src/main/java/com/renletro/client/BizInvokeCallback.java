/*
 * Receives business-invoke events from the service and forwards each one as a message to the
 * owning BizServiceInvoker's handler.
 */
package com.renletro.client;

import com.renletro.bizinvoke.BizInvokeEventCallbackStub;

/** Receives the business-invoke events and hands them to {@link BizServiceInvoker} on its handler. */
class BizInvokeCallback extends BizInvokeEventCallbackStub {

    private final BizServiceInvoker owner;

    BizInvokeCallback(BizServiceInvoker owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(String transId, String errInfo, byte[] data) {
        // Events that arrive while the owner has no handler are dropped. Message 0 carries id,
        // error text and data; message 1 carries the flag and the message.
        if (owner.handler != null)
            owner.handler.obtainMessage(0, new Object[]{transId, errInfo, data}).sendToTarget();
    }

    @Override
    public void onEvent(boolean ok, String message) {
        if (owner.handler != null)
            owner.handler.obtainMessage(1, new Object[]{ok, message}).sendToTarget();
    }
}

/*
 * Background poller that waits up to five minutes for a bound service to become usable. Once per
 * second it checks that the service binder answers a ping and returns a live, pingable
 * "service_biz" binder. On success it hands the original binder, not the sub-service, to the SDK's
 * connect handling. Otherwise it reports a fixed error message.
 */
package com.renletro.client;

import android.os.IBinder;
import android.os.RemoteException;

import com.renletro.ipc.WeiposServiceStub;

class WaitThread extends Thread {

    final IBinder binder;
    final WeiposSdk outer;

    WaitThread(WeiposSdk weiposSdk, IBinder binder) {
        super();
        this.outer = weiposSdk;
        this.binder = binder;
    }

    @Override
    public void run() {
        final long deadline = System.currentTimeMillis() + 5 * 60 * 1000;
        OUT:
        while (System.currentTimeMillis() < deadline) {
            outer.wposService = WeiposServiceStub.asInterface(binder);
            if (outer.wposService != null && outer.wposService.asBinder().pingBinder()) {
                try {
                    IBinder bizService = outer.wposService.getService("service_biz");
                    if (bizService != null && bizService.isBinderAlive()
                            && bizService.pingBinder()) {
                        outer.handleConnected(binder);
                        break OUT;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // An interruption is only printed, so the loop keeps polling until it succeeds or the
            // deadline passes.
            try {
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // State 2 means handleConnected completed, whether here or through the direct lookup path,
        // so no error is sent then.
        if (outer.state != 2) {
            outer.notifyError("连接旺UI服务失败，请重启设备后重试，如果还不行则请联系技术支持！");
        }
    }
}

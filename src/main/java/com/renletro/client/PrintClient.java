/*
 * Print client for the "service_lattice_print" service. startSession sends one block of text with
 * font settings, and close asks the service to submit the print. Both first resolve the remote
 * service through the base class's ensureService and return silently if it stays null. Remote
 * errors are reported through notifyResult with code 0 instead of being thrown.
 */
package com.renletro.client;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.renletro.sdk.ExtendedService;
import com.renletro.sdk.FontFamily;
import com.renletro.sdk.FontSize2;
import com.renletro.sdk.FontWeight;

final class PrintClient extends PrintClientBase implements ExtendedService {

    @Override
    String getServiceName() {
        return "service_lattice_print";
    }

    @Override
    public void startSession(String content,
                             FontFamily family,
                             FontSize2 size,
                             FontWeight weight) {

        // A null text is rejected before any service lookup, with result code 0.
        if (content == null) {
            this.notifyResult(0, "打印内容为空！ ");
            return;
        }

        this.ensureService();
        if (this.service == null)
            return;

        try {
            // Font family, size and weight are sent as enum ordinals, so reordering those enums
            // changes the numbers the service receives. The last argument is always 0.
            this.service.printText(content,
                    family.ordinal(),
                    size.ordinal(),
                    weight.ordinal(),
                    0);
        } catch (DeadObjectException ex) {
            // Caught before the general handler so a dead remote process gets its own retry-later
            // message.
            ex.printStackTrace();
            this.notifyResult(0, "服务异常，请稍后调用！ " + ex.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            this.notifyResult(0, "调用函数printText异常！ " + e.getMessage());
        }
    }

    @Override
    public void close() {
        this.ensureService();

        if (this.service == null)
            return;

        try {
            this.service.submitPrint();
        } catch (DeadObjectException ex) {
            ex.printStackTrace();
            this.notifyResult(0, "服务异常，请稍后调用！ " + ex.getMessage());
        } catch (RemoteException e) {
            e.printStackTrace();
            this.notifyResult(0, "调用函数submitPrint异常！ " + e.getMessage());
        }
    }

}

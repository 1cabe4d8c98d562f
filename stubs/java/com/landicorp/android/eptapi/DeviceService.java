package com.landicorp.android.eptapi;

import android.content.Context;

import com.renletro.exception.NotFoundException;
import com.renletro.exception.PermissionException;
import com.renletro.exception.ResourceBusyException;
import com.renletro.exception.ServiceException;
import com.renletro.masterclient.MasterControllerClient;

/**
 * Stand-in for the Landi terminal SDK's device-service login: it connects the app to the terminal's master
 * controller ({@code masterCtlService}), which then knows the app by its package name.
 */
public class DeviceService {
    public static void login(Context context)
            throws ServiceException, ResourceBusyException, PermissionException, NotFoundException {
        MasterControllerClient.getInstance().connect(context);
    }
}

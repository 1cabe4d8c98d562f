package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import rx.Observable;

/**
 * Stand-in for RxPermissions 0.9 on RxJava 1 (not served by any registry). request() emits once: true when every
 * permission is granted to the activity. Permissions not yet granted are asked for with the system dialog
 * (ActivityCompat.requestPermissions); the answer is the activity's permission state at the time of the call,
 * so a later grant shows on the next request.
 */
public class RxPermissions {

    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> request(String... permissions) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= isGranted(permission);
        }
        if (!granted) {
            androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
        return Observable.just(granted);
    }
}

/*
 * Checks runtime permissions and asks the system in one batch for those not yet granted. A
 * permission for which the platform wants a rationale gets only a short toast and is left out of
 * the batch. The result comes back under MY_PERMISSIONS_REQUEST.
 */
package com.welsatix.hotel.srreader;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionUtil {
    private static final int MY_PERMISSIONS_REQUEST = 10222;

    /**
     * 申请权限
     * @param token
     */
    public static void request(Activity token, String[] permissions) {
        List<String> missing = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(token,
                    permissions[i])
                    != PackageManager.PERMISSION_GRANTED) {

                // A rationale means the user denied this permission before, so it is not requested
                // again here.
                if (ActivityCompat.shouldShowRequestPermissionRationale(token, permissions[i])) {
                    Toast.makeText(token, "缺少权限", Toast.LENGTH_SHORT).show();
                }
                else {
                    missing.add(permissions[i]);
                }
            }
        }
        // No dialog is shown when every permission is already granted or needs a rationale.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(token, missing.toArray(new String[0]), MY_PERMISSIONS_REQUEST);
        }
    }




    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST  : {
                // Only the first result is checked; a denial is logged and nothing else happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Log.d(getClass().getName(), "获取手机权限失败");
                }
                return;
            }
        }
    }



}

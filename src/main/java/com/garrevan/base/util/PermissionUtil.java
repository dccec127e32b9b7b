/*
 * Wraps Android runtime-permission checks and requests, tagging each request with its own request
 * code so the activity can tell the results apart. The request methods only open the system
 * dialog, and the user's answer arrives later in the activity's onRequestPermissionsResult.
 * selfStoragePermissionGranted reports whether external-storage write access is usable. It picks
 * its check from the device API level and the app's target SDK.
 */
package com.garrevan.base.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

public class PermissionUtil {

    /**
     * Each code comes back in onRequestPermissionsResult to identify which request the result
     * belongs to; the five values 1 to 5 are distinct.
     */
    public static final int REQUEST_EXTERNAL_STORAGE = 1;
    public static final int REQUEST_OTHER_PERMISSON = 2;
    public static final int REQUEST_READ_PHONE_STATE_PERMISSON = 3;
    public static final int ACCESS_COARSE_LOCATION_PERMISSON = 4;
    public static final int INSTALL_PACKAGES_REQUESTCODE = 5;

    /**
     * Read and write are requested together in one dialog.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Only the write permission is checked, but when it is missing both storage permissions are
     * requested.
     */
    public static void verifyStoragePermissions(@NonNull Activity activity) {
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Returns true only when the permission is currently granted.
     */
    public static boolean checkPermission(Context context, String permission){
        boolean ret = (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, permission));
        return ret;
    }

    public static void requestPermission(Activity activity, String permission){
        ActivityCompat.requestPermissions(
                activity,
                new String[]{permission},
                REQUEST_OTHER_PERMISSON
        );
    }

    /**
     * Same as requestPermission except for the request code, so the caller can route the result
     * separately.
     */
    public static void requestReadPhoneStatePermission(Activity activity, String permission){
        ActivityCompat.requestPermissions(
                activity,
                new String[]{permission},
                REQUEST_READ_PHONE_STATE_PERMISSON
        );
    }

    public static void requestAccessCoarseLocationPermission(Activity activity){
        ActivityCompat.requestPermissions(
                activity,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                ACCESS_COARSE_LOCATION_PERMISSON
        );
    }

    public static void requestInstallPackagesPermission(Activity activity){
        ActivityCompat.requestPermissions(
                activity,
                new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES},
                INSTALL_PACKAGES_REQUESTCODE
        );
    }

    /**
     * Below Android 6.0 it reports true without checking. From 6.0 on, an app targeting 6.0 or
     * later asks the context directly, and an older-target app goes through PermissionChecker.
     */
    public static boolean selfStoragePermissionGranted(Context context) {
        boolean enable = false;
        // If the package lookup fails, this stays 0, so on 6.0 and later the PermissionChecker
        // branch is used.
        int targetSdkVersion = 0;
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        try {
            final PackageInfo info = context.getApplicationContext().getPackageManager().getPackageInfo(
                    context.getApplicationContext().getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (currentapiVersion >= Build.VERSION_CODES.M) {
            //6.0才用动态权限
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                if (context.getApplicationContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED )  {
                    enable = true;
                }
            } else {
                // PermissionChecker also takes the app-op state into account, which a
                // legacy-target app can have switched off even though the permission is declared.
                if (PermissionChecker.checkSelfPermission(context.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PermissionChecker.PERMISSION_GRANTED) {
                    enable = true;
                }
            }
        } else{
            // 6.0以下，默认在安装的时候获取这些权限了
            enable = true;
        }

        return enable;
    }

}

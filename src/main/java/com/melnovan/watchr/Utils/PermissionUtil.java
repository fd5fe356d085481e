package com.melnovan.watchr.Utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    /**
     * The permissions the manifest asks for that are not granted yet. Normal permissions are
     * granted at install, so these are the dangerous ones; empty when all are granted.
     */
    public static String[] getDeniedPermission(Activity activity) {
        List<String> denied = new ArrayList<>();
        try {
            String[] requested = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (requested != null) {
                for (String permission : requested) {
                    if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                        denied.add(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed.
        }
        return denied.toArray(new String[0]);
    }
}

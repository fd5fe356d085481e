package com.melnovan.watchr.Utils;

import android.os.Build;

public class Tools {
    /**
     * Whether dangerous permissions are granted at run time, as they are from API 23 on.
     */
    public static boolean needRequestPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}

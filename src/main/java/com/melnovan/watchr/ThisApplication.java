package com.melnovan.watchr;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for the receivers and the service, which read the saved phone
 * numbers through it.
 */
public class ThisApplication extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}

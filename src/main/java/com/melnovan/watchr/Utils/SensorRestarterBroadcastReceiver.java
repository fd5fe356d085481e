/*
 * Restarts SmsService whenever this receiver gets any broadcast, whatever its action, logging each
 * time.
 */
package com.melnovan.watchr.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SensorRestarterBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("devlog","Service Stops! Oooooooooooooppppssssss!!!!");

        context.startService(new Intent(context, SmsService.class));

    }
}

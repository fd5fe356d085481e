/*
 * Runs a background service that listens for incoming SMS broadcasts and turns messages from one
 * of three saved phone numbers into a launch of the IncomeSms activity. onCreate registers the
 * receiver and onDestroy unregisters it. For each broadcast, onReceive joins the message parts,
 * rewrites the saved numbers into +98 form and compares them with the sender. It then picks the
 * intent extras by keywords in the text. onDestroy and onTaskRemoved both broadcast to
 * SensorRestarterBroadcastReceiver.
 */
package com.melnovan.watchr.Utils;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.SmsMessage;
import android.util.Log;

import com.melnovan.watchr.IncomeSms;
import com.melnovan.watchr.ThisApplication;

public class SmsService extends Service {
    /**
     * Held so onDestroy can unregister the same instance registered in onCreate. It is set to null
     * afterwards so a later onDestroy does not unregister twice.
     */
    private BroadcastReceiver receiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so the service only works when started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate again and re-registers the receiver. The restart intent may be null, which is
        // harmless here because it is unused.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        final IntentFilter intentFilter = new IntentFilter();
        // Registering at runtime ties SMS listening to the service's lifetime, so messages are
        // only seen between onCreate and onDestroy.
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        Log.i("SmsServiceLog", "created service!");
        // Opens IncomeSms for messages coming from one of the saved phone numbers
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                String senderNum, message;
                try {
                    SharedPreferences shared_phone;
                    // The numbers are reread on every broadcast, so changes to PhoneNumbers apply
                    // to the next SMS without restarting the service.
                    shared_phone = ThisApplication.context.getSharedPreferences("PhoneNumbers", MODE_PRIVATE);
                    String phone1 = shared_phone.getString("phone1", "0");
                    String phone2 = shared_phone.getString("phone2", "0");
                    String phone3 = shared_phone.getString("phone3", "0");
                    // Saved numbers start with a leading 0 that is replaced by the country code
                    String phone_iran_code = "+98";
                    // For example, "09121234567" becomes "+989121234567", and an unset slot keeps
                    // the default "0" and becomes just "+98". An empty stored string makes
                    // substring(1) throw, so the catch below logs it and the whole SMS is dropped.
                    String phone1_iranCode = phone_iran_code + phone1.substring(1);
                    String phone2_iranCode = phone_iran_code + phone2.substring(1);
                    String phone3_iranCode = phone_iran_code + phone3.substring(1);
                    if (bundle != null) {
                        // If the extras have no pdus entry this is null, the length check in the
                        // loop throws, and the broadcast ends in the catch.
                        final Object[] pdusObj = (Object[]) bundle.get("pdus");
                        // The PDUs are the parts of one message, handled once as a whole
                        message = "";
                        for (int i = 0; i < pdusObj.length; i++) {
                            SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                            // senderNum is overwritten on each pass, so the sender of the last
                            // part is the one that gets compared.
                            String phoneNumber = currentMessage.getDisplayOriginatingAddress();
                            senderNum = phoneNumber;
                            message += currentMessage.getDisplayMessageBody();
                            // Checks are skipped until the final part, so the text is matched only
                            // once it is fully joined and at most one activity starts per
                            // broadcast.
                            if (i < pdusObj.length - 1) continue;
                            Log.i("SmsReceiver", "senderNum: " + senderNum + "; message: " + message);
                            // Matching is handed to SmsReceiver.isStoredNumber for each rewritten
                            // number. A sender matching none of them is ignored without logging.
                            if (SmsReceiver.isStoredNumber(senderNum, phone1_iranCode) || SmsReceiver.isStoredNumber(senderNum, phone2_iranCode) || SmsReceiver.isStoredNumber(senderNum, phone3_iranCode)) {

                                // Branches are tried in order and the first keyword found wins, so
                                // a message containing both "google" and "GPS" is handled as a
                                // google link.
                                if (message.contains("google")) {
                                    // For example, "...maps?q=35.7,51.4" splits in two and map
                                    // gets "35.7,51.4". With no "q=" the array has one element and
                                    // map is empty, and with a second "q=" only the text between
                                    // the two is kept.
                                    String[] temp = message.split("q=");
                                    Intent alarmIntent = new Intent(ThisApplication.context, IncomeSms.class);
                                    // NEW_TASK is required because the activity is started from a
                                    // context that is not an activity.
                                    alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    alarmIntent.putExtra("number", senderNum);
                                    alarmIntent.putExtra("content", message);
                                    alarmIntent.putExtra("is_map", "true");
                                    // This branch sets no have_alarm extra, unlike every other
                                    // branch.
                                    alarmIntent.putExtra("map", temp.length > 1 ? temp[1] : "");

                                    ThisApplication.context.startActivity(alarmIntent);
                                } else if (message.contains("GPS")) {
                                    String[] temp = message.split("\n");
                                    Intent alarmIntent = new Intent(ThisApplication.context, IncomeSms.class);
                                    alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    alarmIntent.putExtra("number", senderNum);
                                    alarmIntent.putExtra("content", message);
                                    alarmIntent.putExtra("is_map", "true");
                                    // The fifth line of the message is used as the map text, so a
                                    // message with fewer than five lines gives an empty map.
                                    alarmIntent.putExtra("map", temp.length > 4 ? temp[4] : "");
                                    alarmIntent.putExtra("have_alarm", "true");
                                    ThisApplication.context.startActivity(alarmIntent);
                                } else if (message.contains("تحریک")) {
                                    // This branch and the next three send identical extras and
                                    // differ only in the keyword matched. None of them sets map.
                                    Intent alarmIntent = new Intent(ThisApplication.context, IncomeSms.class);
                                    alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    alarmIntent.putExtra("number", senderNum);
                                    alarmIntent.putExtra("content", message);
                                    alarmIntent.putExtra("is_map", "false");
                                    alarmIntent.putExtra("have_alarm", "true");
                                    ThisApplication.context.startActivity(alarmIntent);
                                } else if (message.contains("ضربه")) {
                                    Intent alarmIntent = new Intent(ThisApplication.context, IncomeSms.class);
                                    alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    alarmIntent.putExtra("number", senderNum);
                                    alarmIntent.putExtra("content", message);
                                    alarmIntent.putExtra("is_map", "false");
                                    alarmIntent.putExtra("have_alarm", "true");
                                    ThisApplication.context.startActivity(alarmIntent);
                                } else if (message.contains("روشن")) {
                                    Intent alarmIntent = new Intent(ThisApplication.context, IncomeSms.class);
                                    alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    alarmIntent.putExtra("number", senderNum);
                                    alarmIntent.putExtra("content", message);
                                    alarmIntent.putExtra("is_map", "false");
                                    alarmIntent.putExtra("have_alarm", "true");
                                    ThisApplication.context.startActivity(alarmIntent);
                                } else if (message.contains("باز شدن")) {
                                    Intent alarmIntent = new Intent(ThisApplication.context, IncomeSms.class);
                                    alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    alarmIntent.putExtra("number", senderNum);
                                    alarmIntent.putExtra("content", message);
                                    alarmIntent.putExtra("is_map", "false");
                                    alarmIntent.putExtra("have_alarm", "true");
                                    ThisApplication.context.startActivity(alarmIntent);
                                } else {
                                    Intent alarmIntent = new Intent(ThisApplication.context, IncomeSms.class);
                                    alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    alarmIntent.putExtra("number", senderNum);
                                    alarmIntent.putExtra("content", message);
                                    alarmIntent.putExtra("is_map", "false");
                                    // The fallback still raises the alarm for any other message
                                    // from a saved number, and sets map to an explicit empty
                                    // string.
                                    alarmIntent.putExtra("map", "");
                                    alarmIntent.putExtra("have_alarm", "true");
                                    ThisApplication.context.startActivity(alarmIntent);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, whether from preferences, parsing or starting the activity, is
                    // only logged, and that SMS produces no activity.
                    Log.e("SmsReceiver", "Exception smsReceiver" + e);

                }
            }
        };
        registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            // Unregistering here stops SMS handling before the service is torn down.
            unregisterReceiver(receiver);
            receiver = null;
        }
        // Ask the restarter to bring the service back
        Intent broadcastIntent = new Intent(this, SensorRestarterBroadcastReceiver.class);
        sendBroadcast(broadcastIntent);
        super.onDestroy();
        Log.i("SmsServiceLog", "ondestroy!");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs when the user removes the app's task and sends the same restart broadcast as
        // onDestroy, so removal also requests a restart.
        Intent broadcastIntent = new Intent(this, SensorRestarterBroadcastReceiver.class);
        sendBroadcast(broadcastIntent);
    }


}

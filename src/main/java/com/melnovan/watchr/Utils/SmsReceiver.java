/*
 * Handles incoming SMS broadcasts by joining a message's parts and, only when the sender equals
 * one of up to three saved numbers, opening IncomeSms with the sender, the full text and flags
 * chosen by keywords in the body. The saved numbers come from the "PhoneNumbers" preferences, keys
 * phone1 to phone3, and are rewritten from a leading-zero form into "+98" form before
 * isStoredNumber compares them. Bodies containing "google" or "GPS" are sent as map messages with
 * a location string cut from the text, four fixed keywords mark an alarm, and anything else goes
 * through as plain content. Any exception ends handling of the broadcast and is only logged.
 */
package com.melnovan.watchr.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import com.melnovan.watchr.IncomeSms;
import com.melnovan.watchr.ThisApplication;

public class SmsReceiver extends BroadcastReceiver {

    final SmsManager sms = SmsManager.getDefault();

    /**
     * Runs on the main thread for each broadcast; the saved numbers are re-read every time, so a
     * change to them applies to the next SMS.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Retrieve the sms message received
        Bundle bundle = intent.getExtras();

        Log.i("devlog", "onReceive: ");


        try {

            // Reads the preferences through ThisApplication.context, not through the context
            // passed to onReceive.
            SharedPreferences sharedPhoneNumbers = ThisApplication.context.getSharedPreferences("PhoneNumbers", Context.MODE_PRIVATE);
            String number1 = sharedPhoneNumbers.getString("phone1", "0");
            // substring(1) drops the first character: "0123456789" becomes "123456789" and then
            // "+98123456789" below. An unset key gives "0", then "", then "+98"; a saved empty
            // string makes substring(1) throw, and the catch drops the message.
            number1 = number1.substring(1);
            String number2 = sharedPhoneNumbers.getString("phone2", "0");
            number2 = number2.substring(1);
            String number3 = sharedPhoneNumbers.getString("phone3", "0");
            number3 = number3.substring(1);

            // Stored numbers start with a leading 0; replace it with the +98 country code
            String number11 = "+98" + number1;
            String number21 = "+98" + number2;
            String number31 = "+98" + number3;


            // With no extras nothing happens; if "pdus" is absent, pdusObj is null and
            // pdusObj.length throws into the catch below.
            if (bundle != null) {
                // Retrieve the SMS message received.
                Object[] pdusObj = (Object[]) bundle.get("pdus");
                // The PDUs are the parts of one message. Their texts are joined, and the whole
                // message is handled once, after the last part.
                String message = "";
                for (int i = 0; i < pdusObj.length; i++) {
                    SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    // Every part carries a sender; the value from the last part is the one matched
                    // and forwarded.
                    String phoneNumber = currentMessage.getDisplayOriginatingAddress();
                    // Sender's phone number
                    String senderNum = phoneNumber;
                    // Fetch the text message
                    message += currentMessage.getDisplayMessageBody();
                    // Example: for a three-part message, i = 0 and 1 only append text, and at i =
                    // 2 the joined body is checked once.
                    if (i < pdusObj.length - 1) continue;

                    Log.i("SmsReceiver", "senderNum: " + senderNum + "; message: " + message);

                    // A sender matching none of the saved numbers is dropped with nothing but the
                    // log line above.
                    if (isStoredNumber(senderNum, number11) || isStoredNumber(senderNum, number21) || isStoredNumber(senderNum, number31)) {
                        // Keywords are tested in order and the first one found wins, so a body
                        // containing both "google" and "GPS" is handled as the "google" case.
                        String[] temp;
                        Intent alarmIntent;
                        // show sms on screen
                        if (message.contains("google")) {
                            // The map extra is the text after the first "q=", up to the next "q="
                            // or the end; empty when the body has no "q=".
                            temp = message.split("q=");
                            alarmIntent = new Intent(ThisApplication.context, IncomeSms.class);
                            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
                            // context that is not an activity, as here.
                            alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            alarmIntent.putExtra("number", senderNum);
                            alarmIntent.putExtra("content", message);
                            // Flag extras are put as the strings "true" and "false", not as
                            // booleans.
                            alarmIntent.putExtra("is_map", "true");
                            // Example: body "loc google q=35.70,51.40" splits into "loc google "
                            // and "35.70,51.40", so map is "35.70,51.40".
                            alarmIntent.putExtra("map", temp.length > 1 ? temp[1] : "");
                            alarmIntent.putExtra("have_alarm", "false");
                            ThisApplication.context.startActivity(alarmIntent);
                        } else if (message.contains("GPS")) {
                            // The map extra is the fifth line (index 4); empty when the body has
                            // fewer than five lines.
                            temp = message.split("\n");
                            alarmIntent = new Intent(ThisApplication.context, IncomeSms.class);
                            alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            alarmIntent.putExtra("number", senderNum);
                            alarmIntent.putExtra("content", message);
                            alarmIntent.putExtra("is_map", "true");
                            // Example: body "a\nb\nc\nd\n35.70,51.40" splits into five lines, so
                            // map is "35.70,51.40".
                            alarmIntent.putExtra("map", temp.length > 4 ? temp[4] : "");
                            alarmIntent.putExtra("have_alarm", "false");
                            ThisApplication.context.startActivity(alarmIntent);
                        } else if (message.contains("تحریک")) {
                            // This branch and the three keyword branches after it set is_map to
                            // "false" and have_alarm to "true", and unlike the other branches they
                            // put no "map" extra.
                            alarmIntent = new Intent(ThisApplication.context, IncomeSms.class);
                            alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            alarmIntent.putExtra("number", senderNum);
                            alarmIntent.putExtra("content", message);
                            alarmIntent.putExtra("is_map", "false");
                            alarmIntent.putExtra("have_alarm", "true");
                            ThisApplication.context.startActivity(alarmIntent);
                        } else if (message.contains("ضربه")) {
                            alarmIntent = new Intent(ThisApplication.context, IncomeSms.class);
                            alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            alarmIntent.putExtra("number", senderNum);
                            alarmIntent.putExtra("content", message);
                            alarmIntent.putExtra("is_map", "false");
                            alarmIntent.putExtra("have_alarm", "true");
                            ThisApplication.context.startActivity(alarmIntent);
                        } else if (message.contains("روشن")) {
                            alarmIntent = new Intent(ThisApplication.context, IncomeSms.class);
                            alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            alarmIntent.putExtra("number", senderNum);
                            alarmIntent.putExtra("content", message);
                            alarmIntent.putExtra("is_map", "false");
                            alarmIntent.putExtra("have_alarm", "true");
                            ThisApplication.context.startActivity(alarmIntent);
                        } else if (message.contains("باز شدن")) {
                            alarmIntent = new Intent(ThisApplication.context, IncomeSms.class);
                            alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            alarmIntent.putExtra("number", senderNum);
                            alarmIntent.putExtra("content", message);
                            alarmIntent.putExtra("is_map", "false");
                            alarmIntent.putExtra("have_alarm", "true");
                            ThisApplication.context.startActivity(alarmIntent);
                        } else {
                            // Fallback for any other text from a saved number: shown as plain
                            // content with an empty map and no alarm.
                            alarmIntent = new Intent(ThisApplication.context, IncomeSms.class);
                            alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            alarmIntent.putExtra("number", senderNum);
                            alarmIntent.putExtra("content", message);
                            alarmIntent.putExtra("is_map", "false");
                            alarmIntent.putExtra("map", "");
                            alarmIntent.putExtra("have_alarm", "false");
                            ThisApplication.context.startActivity(alarmIntent);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Catches every exception, such as a null "pdus" extra or an empty saved number, so
            // one bad input drops the whole message with only this log line.
            Log.e("SmsReceiver", "Exception smsReceiver" + e);

        }
    }

    /**
     * True only when number is longer than the bare "+98" prefix, so an unset entry never matches,
     * and the sender string is identical. Example: sender "0123456789" does not match
     * "+98123456789", because no normalising is done.
     */
    static boolean isStoredNumber(String senderNum, String number) {
        return number.length() > "+98".length() && senderNum.equals(number);
    }
}

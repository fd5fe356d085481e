/*
 * Drives the SMS path under Robolectric. Raw SMS_RECEIVED broadcasts built by AppDriver.smsPdus
 * reach the app, which matches the sender against the numbers in "PhoneNumbers" and starts
 * IncomeSms with the extras number, content, is_map, map and have_alarm. receive broadcasts, runs
 * the main looper and pops the next started activity, so each call consumes one start. Other tests
 * cover saving numbers through Activity_Mobile, restarting SmsService, and what IncomeSms does
 * with the map and alarm extras.
 */
package com.melnovan.watchr;

import static com.melnovan.watchr.AppDriver.draw;
import static com.melnovan.watchr.AppDriver.launch;
import static com.melnovan.watchr.AppDriver.smsPdus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Looper;
import android.widget.EditText;

import com.melnovan.watchr.Utils.PatternLock;
import com.melnovan.watchr.Utils.SmsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SmsWatchTest {
    /**
     * The tests expect this +98 sender to match the locally written 09121234567, so matching is
     * not plain string equality.
     */
    private static final String SAVED = "+989121234567";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences numbers = app.getSharedPreferences("PhoneNumbers", 0);

    /** Delivers an SMS, in one or more parts, as the phone does and returns the screen it opens, or null. */
    private Intent receive(String from, String... parts) {
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", smsPdus(from, parts)));
        // Receivers run on the main looper; without idling none would have run yet.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so any further start stays queued
        // for the caller to check.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void numbersSavedPastThePatternAreStoredAndTheServiceRuns() throws Exception {
        // Preset so the test can see a value loaded from storage into the field.
        numbers.edit().putString("phone3", "09350000000").commit();
        PatternLock lock = launch();
        // On a fresh store these two drawings are sign-up and confirmation, which go straight on
        // to Activity_Mobile.
        draw(lock.findViewById(R.id.pattern_lock_view), "1478");
        draw(lock.findViewById(R.id.pattern_lock_view), "1478");
        // The intent PatternLock started is used to build the activity, as the system would launch
        // it.
        Activity_Mobile activity = Robolectric.buildActivity(Activity_Mobile.class,
                shadowOf(lock).getNextStartedActivity()).setup().get();
        assertEquals(SmsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        EditText phone3 = activity.findViewById(R.id.edt_phone3);
        assertEquals("09350000000", phone3.getText().toString());
        ((EditText) activity.findViewById(R.id.edt_phone1)).setText("09121234567");
        ((EditText) activity.findViewById(R.id.edt_phone2)).setText("09127654321");
        phone3.setText("");
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("09121234567", numbers.getString("phone1", null));
        assertEquals("09127654321", numbers.getString("phone2", null));
        assertFalse(numbers.contains("phone3"));
    }

    @Test
    public void receiverRoutesMessagesByKeyword() throws Exception {
        numbers.edit().putString("phone1", "09121234567").commit();
        // A maps link: the coordinates after q= become the map extra.
        Intent map = receive(SAVED, "https://www.google.com/maps?q=35.70,51.40");
        assertEquals(IncomeSms.class.getName(), map.getComponent().getClassName());
        assertEquals(SAVED, map.getStringExtra("number"));
        assertEquals("true", map.getStringExtra("is_map"));
        assertEquals("35.70,51.40", map.getStringExtra("map"));

        // A GPS report: the coordinates on its last line become the map extra, and have_alarm
        // stays "false".
        Intent gps = receive(SAVED, "GPS\nspeed 0\nbattery 80\ntime 12:00\n35.70,51.40");
        assertEquals("true", gps.getStringExtra("is_map"));
        assertEquals("35.70,51.40", gps.getStringExtra("map"));
        assertEquals("false", gps.getStringExtra("have_alarm"));

        // Split inside "battery": the parts are expected to be joined in order into one message.
        Intent twoParts = receive(SAVED, "GPS\nspeed 0\nbat", "tery 80\ntime 12:00\n35.70,51.40");
        assertEquals("GPS\nspeed 0\nbattery 80\ntime 12:00\n35.70,51.40", twoParts.getStringExtra("content"));
        assertEquals("35.70,51.40", twoParts.getStringExtra("map"));
        // The two parts started only one screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        // This keyword text turns on the alarm and not the map.
        Intent alarm = receive(SAVED, "تحریک سنسور");
        assertEquals("false", alarm.getStringExtra("is_map"));
        assertEquals("true", alarm.getStringExtra("have_alarm"));

        // Text with no keyword passes through with both flags "false".
        Intent plain = receive(SAVED, "hello");
        assertEquals("hello", plain.getStringExtra("content"));
        assertEquals("false", plain.getStringExtra("is_map"));
        assertEquals("false", plain.getStringExtra("have_alarm"));
    }

    @Test
    public void onlySavedNumbersOpenTheScreen() throws Exception {
        // Saved in slot 2 rather than 1, so every slot is checked.
        numbers.edit().putString("phone2", "09121234567").commit();
        // A sender not in any slot starts nothing.
        assertNull(receive("+989350000000", "hello"));
        assertEquals(SAVED, receive(SAVED, "hello").getStringExtra("number"));
    }

    @Test
    public void serviceHandlesMessagesAndIsStartedAgainWhenDestroyed() throws Exception {
        numbers.edit().putString("phone1", "09121234567").commit();
        ServiceController<SmsService> service = Robolectric.buildService(SmsService.class).create();
        // While the service runs, each message from a saved number starts IncomeSms twice, so two
        // intents are popped per message and none remain after.
        assertEquals(IncomeSms.class.getName(), receive(SAVED, "hello").getComponent().getClassName());
        assertEquals(IncomeSms.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("hello", receive(SAVED, "hel", "lo").getStringExtra("content"));
        assertEquals("hello", shadowOf(app).getNextStartedActivity().getStringExtra("content"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(receive("+989350000000", "hello"));

        // Destroying the service should start it again; idling lets a restart posted to the main
        // looper run.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SmsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void incomeSmsOpensTheMapAndSoundsTheAlarmUntilClosed() throws Exception {
        numbers.edit().putString("phone1", "09121234567").commit();
        // "google" with q= takes the map path; the button then turns the map extra into a geo URI.
        IncomeSms map = Robolectric.buildActivity(IncomeSms.class, receive(SAVED, "google q=35.70,51.40")).setup().get();
        map.findViewById(R.id.btn_map).performClick();
        Intent view = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("geo:0,0?q=35.70,51.40", view.getDataString());

        // The shadow player has to know the alarm tone's data source before the activity is built;
        // this registers it as 1000 ms long with no prepare delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Another alarm keyword text, which sets have_alarm to "true".
        IncomeSms alarm = Robolectric.buildActivity(IncomeSms.class, receive(SAVED, "ضربه")).setup().get();
        assertTrue(alarm.alarm.isPlaying());
        assertTrue(alarm.alarm.isLooping());
        alarm.findViewById(R.id.btn_close).performClick();
        // END is the state after release, so close released the player as well as stopping it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm.alarm).getState());
        assertTrue(alarm.isFinishing());
    }
}

package com.melnovan.watchr;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melnovan.watchr.Utils.PatternLock;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** What the tests do as a user and as the phone would: launch, draw a pattern, receive an SMS. */
class AppDriver {
    /** Starts the manifest's MAIN/LAUNCHER activity as a launcher does. */
    static PatternLock launch() throws ClassNotFoundException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0).activityInfo.name;
        launcher.setClassName(RuntimeEnvironment.getApplication(), name);
        return Robolectric.buildActivity(Class.forName(name).asSubclass(PatternLock.class), launcher).setup().get();
    }

    /** Drags a finger over the dots, numbered 1 to 9 row by row, then lifts it. */
    static void draw(View patternView, String dots) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length(); i++) {
            int dot = dots.charAt(i) - '1';
            float x = (dot % 3 + 0.5f) * patternView.getWidth() / 3, y = (dot / 3 + 0.5f) * patternView.getHeight() / 3;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            patternView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
            if (i == dots.length() - 1)
                patternView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    /**
     * The PDUs of a GSM SMS-DELIVER from an international number, with the text in UCS-2. Several
     * parts make one concatenated message, each part carrying its place in a user data header.
     */
    static Object[] smsPdus(String from, String... parts) {
        Object[] pdus = new Object[parts.length];
        for (int part = 0; part < parts.length; part++) {
            String digits = from.substring(1);
            ByteArrayOutputStream pdu = new ByteArrayOutputStream();
            pdu.write(0); // no service centre address
            pdu.write(parts.length > 1 ? 0x44 : 0x04); // SMS-DELIVER, no more messages, header if concatenated
            pdu.write(digits.length());
            pdu.write(0x91); // international number
            if (digits.length() % 2 == 1) digits += "F";
            for (int i = 0; i < digits.length(); i += 2)
                pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
            pdu.write(0); // protocol id
            pdu.write(0x08); // UCS-2
            for (int i = 0; i < 7; i++) pdu.write(0x11); // time stamp
            byte[] body = parts[part].getBytes(StandardCharsets.UTF_16BE);
            byte[] header = parts.length > 1 ? new byte[]{5, 0, 3, 7, (byte) parts.length, (byte) (part + 1)} : new byte[0];
            pdu.write(header.length + body.length);
            pdu.write(header, 0, header.length);
            pdu.write(body, 0, body.length);
            pdus[part] = pdu.toByteArray();
        }
        return pdus;
    }
}

/*
 * Displays the sender and the text passed in as extras, and can add a map button and a looping
 * alarm. The MediaPlayer made in onCreate is kept in the alarm field so that the close button can
 * stop and release it before finishing. The field stays null when no alarm was asked for.
 */
package com.melnovan.watchr;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

/**
 * Shows a message from a watched number. is_map "true" adds a button that opens the place in
 * map app, and have_alarm "true" plays the default alarm until the screen is closed.
 */
public class IncomeSms extends AppCompatActivity {
    MediaPlayer alarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_income_sms);
        // An alarm can arrive while the phone is locked: wake the screen and show over the lock.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.txt_number)).setText(intent.getStringExtra("number"));
        ((TextView) findViewById(R.id.txt_content)).setText(intent.getStringExtra("content"));
        // Read before the branch and captured by the listener; "35.70,51.40", for example, becomes
        // "geo:0,0?q=35.70,51.40".
        final String map = intent.getStringExtra("map");
        // The flags are strings, so only the exact text "true" shows the button; "false", null or
        // "TRUE" leave its visibility as the layout sets it.
        if ("true".equals(intent.getStringExtra("is_map"))) {
            View btn_map = findViewById(R.id.btn_map);
            btn_map.setVisibility(View.VISIBLE);
            btn_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + map)));
                }
            });
        }
        if ("true".equals(intent.getStringExtra("have_alarm"))) {
            alarm = new MediaPlayer();
            try {
                // Uses the default alarm tone and the alarm usage, so playback follows the alarm
                // volume rather than the media volume.
                alarm.setDataSource(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                alarm.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM).build());
                // Looping keeps the tone sounding until the close button stops it.
                alarm.setLooping(true);
                // prepare is synchronous and has to come after the data source and attributes are
                // set and before start.
                alarm.prepare();
                alarm.start();
            } catch (IOException e) {
                // On failure the screen still shows the message, only without sound.
                Log.e("IncomeSms", "Can not play the alarm", e);
            }
        }
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null unless have_alarm was "true".
                if (alarm != null) {
                    alarm.stop();
                    alarm.release();
                }
                finish();
            }
        });
    }
}

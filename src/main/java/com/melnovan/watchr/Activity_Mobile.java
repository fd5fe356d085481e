/*
 * Fills three fields with the saved numbers when the screen is created, and writes them back only
 * when the save button is pressed. Field i always pairs with the key "phone" + (i + 1), both on
 * load and on save.
 */
package com.melnovan.watchr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.melnovan.watchr.Utils.SmsService;

/**
 * The three phone numbers whose messages are watched, saved under phone1..phone3 in PhoneNumbers.
 * Opening this screen starts SmsService.
 */
public class Activity_Mobile extends AppCompatActivity {
    EditText[] phones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);
        // The order of this array fixes which field maps to which slot: index 0 is phone1, index 2
        // is phone3.
        phones = new EditText[]{(EditText) findViewById(R.id.edt_phone1),
                (EditText) findViewById(R.id.edt_phone2), (EditText) findViewById(R.id.edt_phone3)};
        final SharedPreferences sharedPhoneNumbers = getSharedPreferences("PhoneNumbers", MODE_PRIVATE);
        for (int i = 0; i < phones.length; i++) {
            // A slot never saved, or removed, shows as an empty field because the default here is
            // "".
            phones[i].setText(sharedPhoneNumbers.getString("phone" + (i + 1), ""));
        }
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = sharedPhoneNumbers.edit();
                for (int i = 0; i < phones.length; i++) {
                    // Trimming makes a field holding only spaces count as empty, so "  " removes
                    // the key instead of storing blanks.
                    String number = phones[i].getText().toString().trim();
                    // An empty field clears its slot, which the receivers then read as unset.
                    if (number.isEmpty())
                        editor.remove("phone" + (i + 1));
                    else
                        editor.putString("phone" + (i + 1), number);
                }
                // apply writes to disk in the background but updates the in-memory preferences at
                // once, so reads right after the click already see the new values.
                editor.apply();
            }
        });
        // Runs on every creation of this screen; starting a service that is already running only
        // delivers another start command to it.
        startService(new Intent(this, SmsService.class));
    }
}

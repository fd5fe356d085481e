/*
 * Runs a full-screen pattern lock that either sets up a new pattern or checks a saved one, then
 * opens Activity_Mobile. onCreate reads the saved "pattern" from the "Prefs" preferences to choose
 * sign-in or sign-up mode, and the PatternView listener handles each finished drawing. Sign-in
 * compares the drawing with the saved string, while sign-up counts drawings in twice and saves the
 * pattern once two drawings match. After the pattern setup, onCreate requests any denied
 * permissions; once they are granted, directly or through onRequestPermissionsResult,
 * selectDefaultSimcard stores a default SIM under "defaultSim", using a dialog when both SIMs are
 * ready.
 */
package com.melnovan.watchr.Utils;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melnovan.watchr.Activity_Mobile;
import com.melnovan.watchr.R;
import com.eftimoff.patternview.PatternView;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PatternLock extends AppCompatActivity {
    /**
     * Index into activeSubscriptionInfoList used when only SIM 1 is ready; selectDefaultSimcard
     * post-increments it after reading, so the first call uses entry 0 and leaves the field at 1.
     */
    int simcardIndex = 0;
    /**
     * Either "signin" or "signup", fixed in onCreate by whether a pattern is already saved, and
     * read by the pattern listener to choose its branch.
     */
    String from;
    /**
     * Filled only on API levels above 22 inside selectDefaultSimcard, yet the SIM click handlers
     * and the single-SIM branches read it whenever the "is_over22api" preference is "true", so
     * those paths need it to be filled first.
     */
    List<SubscriptionInfo> activeSubscriptionInfoList;
    /*
     *  variables
     * */
    int twice = 0;
    /**
     * Sign-up keeps the first drawing here and the confirmation in pattern2, while twice counts
     * drawings from 0 to 2 and is set back to 1 on a mismatch, so pattern1 survives while only the
     * confirmation is redrawn. Sign-in reuses pattern1 to hold the attempt being checked.
     */
    String pattern1;
    String pattern2;
    /*
     * view element
     * */
    LinearLayout lyt_login;
    TextView loginText;
    LinearLayout lyt_exit;
    TextView exitText;
    /**
     * Set to this in onCreate before selectDefaultSimcard can run; that method uses it for the
     * dialog, SubscriptionManager, TelephonyInfo and toasts.
     */
    Context context;
    TextView txt_pattern_help;
    /*****************************************************/
    private PatternView mPatternLockView;
    /**
     * Set only by the request-code-200 result handler and read in onCreate before permissions are
     * requested.
     */
    private boolean on_permission_result = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView or Android throws; with the
        // fullscreen flag this hides both the title and status bars.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pattern_lock);
        TypefaceUtil.overrideFont(this, "SERIF", "fonts/VazirFDWOL.ttf");
        // Runs after setContentView, so text the layout resolved at inflation is not re-read;
        // string resources set later, such as loginText below, are looked up after the locale
        // change.
        LoadLocale();
        context=this;
        /*
         * initial view element
         * */
        lyt_login = (LinearLayout) findViewById(R.id.lyt_login);
        loginText = (TextView) findViewById(R.id.loginText);
        lyt_exit = (LinearLayout) findViewById(R.id.lyt_exit);
        exitText = (TextView) findViewById(R.id.exitText);
        txt_pattern_help = (TextView) findViewById(R.id.txt_pattern_help);
        // "pattern" holds the saved pattern string, with "-1" standing for none; the same "Prefs"
        // file also holds "defaultSim", "is_over22api" and "MY_LANG", and this instance is reused
        // for the SIM check at the end of onCreate.
        SharedPreferences sharedPrefs = getSharedPreferences("Prefs", MODE_PRIVATE);
        String s_pattern = sharedPrefs.getString("pattern", "-1");
        if (!s_pattern.equals("-1")) {
            from = "signin";
            loginText.setText(R.string.login);
        } else {
            from = "signup";
            loginText.setText(R.string.continue_bt);
        }
        /*****************************************/
        mPatternLockView = (PatternView) findViewById(R.id.pattern_lock_view);
        mPatternLockView.setTactileFeedbackEnabled(false);
        mPatternLockView.setPathColor(Color.WHITE);
        mPatternLockView.setDotColor(Color.WHITE);
        mPatternLockView.setCircleColor(Color.WHITE);
/*****************************************************************************************/
        mPatternLockView.setOnPatternDetectedListener(new PatternView.OnPatternDetectedListener() {
            @Override
            public void onPatternDetected() {
                // Runs when a drawing finishes. A pattern string shorter than four characters is
                // cleared and rejected in either mode without changing twice or any saved value.
                if (mPatternLockView.getPatternString().length() < 4) {
                    mPatternLockView.clearPattern();
                    txt_pattern_help.setText(R.string.msg_pattern_little);
                    mPatternLockView.clearPattern();
                } else{
                    /******************** if user want to sign in with pattern ********************/
                    if (from.equals("signin")) {
                        SharedPreferences sharedPrefs = getSharedPreferences("Prefs", MODE_PRIVATE);
                        String s_pattern = sharedPrefs.getString("pattern", "-1");
                        pattern1 = mPatternLockView.getPatternString();
                        // Exact string match against the value saved now; success launches
                        // Activity_Mobile after a delay, and failure only clears the view and
                        // changes the help text, with no count of failed attempts.
                        if (pattern1.equals(s_pattern)) {
                            mPatternLockView.clearPattern();
                            startActivityMainDelay();
                        } else {
                            mPatternLockView.clearPattern();
                            txt_pattern_help.setText(R.string.msg_pattern_wrong);
                        }
                    }
                    /*****************************************************************************/
                    /******************** if user want to sign up  with pattern ********************/
                    else {
                        SharedPreferences sharedPrefs = getSharedPreferences("Prefs", MODE_PRIVATE);

                        // The first sign-up drawing (twice 0) goes to pattern1 and the prompt asks
                        // for it again.
                        if (twice == 0) {
                            pattern1 = mPatternLockView.getPatternString();
                            txt_pattern_help.setText(R.string.msg_confirm_pattern);
                            pattern2 = "";
                        }
                        if (twice == 1) {
                            pattern2 = mPatternLockView.getPatternString();
                        }
                        // Cleared after every sign-up drawing and before twice advances, so each
                        // drawing starts on an empty view.
                        mPatternLockView.clearPattern();
                        ++twice;
                        // Example: drawing A (twice 0 to 1), drawing B (1 to 2, mismatch, set back
                        // to 1), drawing A again (1 to 2, match), so A is saved.
                        if (twice == 2) {
                            if (pattern1.equals(pattern2)) {
                                mPatternLockView.clearPattern();
                                SharedPreferences.Editor editor = sharedPrefs.edit();
                                // Once "pattern" is no longer "-1", later launches of this
                                // activity open in sign-in mode; apply() writes to disk in the
                                // background.
                                editor.putString("pattern", pattern1).apply();
                                lyt_login.setEnabled(false);
                                loginText.setText(R.string.DONE);
                                exitText.setText(R.string.exit);
                                /*****************************************************************************/
                                twice = 0;
                                txt_pattern_help.setText(R.string.msg_pattern_addedd);
                                // Unlike sign-in, a completed sign-up opens Activity_Mobile at
                                // once and finishes this activity, so the texts set just above
                                // show only until it closes.
                                startActivity(new Intent(PatternLock.this, Activity_Mobile.class));
                                finish();
                            } else {
                                mPatternLockView.clearPattern();
                                twice = 1;
                                txt_pattern_help.setText(R.string.msg_pattern_wrong);
                            }
                        }
                    }
                }
            }
        });
        /*****************************************************************************************/
        mPatternLockView.setOnPatternStartListener(new PatternView.OnPatternStartListener() {
            @Override
            public void onPatternStart() {
                // Shown as soon as a new drawing begins, replacing any earlier error or
                // confirmation prompt.
                txt_pattern_help.setText(R.string.please_draw_your_pattern);
            }
        });
        // Request denied permissions, otherwise pick a default SIM card if none is set
        if (Tools.needRequestPermission() && !on_permission_result) {
            // Request code 200 must match the case in onRequestPermissionsResult, which continues
            // with the SIM choice after the user answers.
            String[] permission = PermissionUtil.getDeniedPermission(this);
            if (permission.length != 0) {
                requestPermissions(permission, 200);
            } else {
                // Every permission is already granted here, so a SIM is chosen right away, but
                // only when no "defaultSim" was saved before; an existing choice is not asked for
                // again.
                String defaultSim = sharedPrefs.getString("defaultSim", "-1");
                if (defaultSim.equals("-1")) {
                    selectDefaultSimcard();
                }
            }
        }
    }
    /**
     * With nothing saved under "MY_LANG" the empty default gives new Locale(""), which setLocale
     * then stores back under the same key.
     */
    public void LoadLocale() {
        SharedPreferences prefs = getSharedPreferences("Prefs", MODE_PRIVATE);
        String language = prefs.getString("MY_LANG", "");
        setLocale(language);
    }
    /**
     * Sets the JVM default locale, updates the base context's resource configuration so resources
     * read afterwards use it, and saves lang so the next LoadLocale restores the same language.
     */
    public void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        SharedPreferences prefs = getSharedPreferences("Prefs", MODE_PRIVATE);
        SharedPreferences.Editor Aeditor = prefs.edit();
        Aeditor.putString("MY_LANG", lang);
        Aeditor.apply();
    }

    public void selectDefaultSimcard() {
        // LOLLIPOP_MR1 is API 22, so the subscription list is read only on API 23 and above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
            activeSubscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
        }
        TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);

        // Both SIMs ready: the user must pick one in a dialog. Only one ready: that card is stored
        // without asking. Neither: a toast is shown and nothing is stored, so "defaultSim" stays
        // "-1".
        if (telephonyInfo.isSIM1Ready() && telephonyInfo.isSIM2Ready()) {
            // Check to see if both SIMs are active

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_select_default_sim);

            TextView title = (TextView) dialog.findViewById(R.id.title);

            final TextView sim1 = (TextView) dialog.findViewById(R.id.txt_sim1);
            final TextView sim2 = (TextView) dialog.findViewById(R.id.txt_sim2);
            Button bt_close = (Button) dialog.findViewById(R.id.btn_submit);

            bt_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is not cancelable, and this button dismisses it only after a
                    // click on sim1 or sim2 has saved "defaultSim"; until then it shows a toast
                    // instead.
                    SharedPreferences sharedPrefs = getSharedPreferences("Prefs", MODE_PRIVATE);
                    String def = sharedPrefs.getString("defaultSim", "-1");

                    if (def.equals("-1")) {
                        Toast.makeText(context, getResources().getString(R.string.should_select_one_sim), Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            sim1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Highlights the tapped entry and resets the other, so only one looks
                    // selected; sim2's handler mirrors this.
                    sim2.setBackground(null);
                    sim2.setTextColor(getResources().getColor(R.color.grey_900));
                    sim1.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    sim1.setTextColor(Color.WHITE);

                    SharedPreferences sharedPrefs = getSharedPreferences("Prefs", MODE_PRIVATE);
                    SharedPreferences.Editor editorPrefs = sharedPrefs.edit();
                    String is_over22api = sharedPrefs.getString("is_over22api", "true");
                    // is_over22api defaults to "true" when absent; then the subscription ID of
                    // list entry 0 is stored, otherwise the slot number "0".
                    if (is_over22api.equals("true"))
                        editorPrefs.putString("defaultSim", String.valueOf(activeSubscriptionInfoList.get(0).getSubscriptionId())).apply();
                    else
                        editorPrefs.putString("defaultSim", "0").apply();
                }
            });
            sim2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sim1.setBackground(null);
                    sim1.setTextColor(getResources().getColor(R.color.grey_900));
                    sim2.setBackground(getResources().getDrawable(R.drawable.button_bg));
                    sim2.setTextColor(Color.WHITE);

                    SharedPreferences sharedPrefs = getSharedPreferences("Prefs", MODE_PRIVATE);
                    SharedPreferences.Editor editorPrefs = sharedPrefs.edit();
                    String is_over22api = sharedPrefs.getString("is_over22api", "true");
                    // Same rule as for sim1, but with list entry 1 or slot "1".
                    if (is_over22api.equals("true"))
                        editorPrefs.putString("defaultSim", String.valueOf(activeSubscriptionInfoList.get(1).getSubscriptionId())).apply();
                    else
                        editorPrefs.putString("defaultSim", "1").apply();
                }
            });

            // Labels use subscription display names on API 23 and above and the IMSI from
            // TelephonyInfo otherwise; the first path reads list entries 0 and 1, so it needs two
            // active subscriptions.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                sim1.setText("sim card 1 \n" + activeSubscriptionInfoList.get(0).getDisplayName());
                sim2.setText("sim card 2 \n" + activeSubscriptionInfoList.get(1).getDisplayName());
            } else {
                sim1.setText("sim card 1 \n" + telephonyInfo.getImsiSIM1());
                sim2.setText("sim card 2 \n" + telephonyInfo.getImsiSIM2());

            }

            // The full-width size is copied from the window's current attributes and applied after
            // show(), once the dialog's window is displayed.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Not cancelable, so neither back nor a touch outside closes it; only the submit
            // button can.
            dialog.setCancelable(false);
            dialog.show();
            dialog.getWindow().setAttributes(lp);

        } else if (telephonyInfo.isSIM1Ready()) {
            SharedPreferences sharedPrefs = getSharedPreferences("Prefs", MODE_PRIVATE);
            SharedPreferences.Editor editorPrefs = sharedPrefs.edit();
            String is_over22api = sharedPrefs.getString("is_over22api", "true");
            // When is_over22api is "true", stores the subscription ID of entry simcardIndex (0 on
            // the first call, then the field becomes 1); otherwise stores simcardIndex itself as
            // the slot.
            if (is_over22api.equals("true")) {
                Log.i("devlog", "selectDefaultSimcard: " + activeSubscriptionInfoList.get(simcardIndex).getSubscriptionId());
                editorPrefs.putString("defaultSim", String.valueOf(activeSubscriptionInfoList.get(simcardIndex++).getSubscriptionId())).apply();
            } else
                editorPrefs.putString("defaultSim", simcardIndex + "").apply();
        } else if (telephonyInfo.isSIM2Ready()) {
            SharedPreferences sharedPrefs = getSharedPreferences("Prefs", MODE_PRIVATE);
            SharedPreferences.Editor editorPrefs = sharedPrefs.edit();
            String is_over22api = sharedPrefs.getString("is_over22api", "true");
            if (is_over22api.equals("true")) {
                // Stores the entry at simcardIndex, the only active subscription; when is_over22api
                // is not "true", stores slot "1", where the card sits.
                Log.i("devlog", "selectDefaultSimcard: " + activeSubscriptionInfoList.get(simcardIndex).getSubscriptionId());
                // The index is read without incrementing here, unlike the SIM 1 branch.
                editorPrefs.putString("defaultSim", String.valueOf(activeSubscriptionInfoList.get(simcardIndex).getSubscriptionId())).apply();
            } else
                editorPrefs.putString("defaultSim", "1").apply();
        } else {
            // Nothing is saved, so onCreate repeats the attempt the next time this activity starts
            // with permissions granted.
            Toast.makeText(context, R.string.msg_no_simcart_available, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 200: {
                // Marks that the permission result has arrived. The SIM choice below needs the
                // phone-state permission to read the subscriptions, so it runs only once granted.
                on_permission_result = true;
                SharedPreferences sharedPrefs = getSharedPreferences("Prefs", MODE_PRIVATE);
                String defaultSim = sharedPrefs.getString("defaultSim", "-1");
                // Only READ_PHONE_STATE is checked; grantResults is not read, so other permissions
                // being denied does not stop the SIM choice.
                if (defaultSim.equals("-1") && checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    selectDefaultSimcard();
                }
                break;
            }
            default: {
                // Any other request code is passed to the superclass unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private void startActivityMainDelay() {
        // Timer.schedule takes milliseconds, so the launch happens 500 ms later.
        int second = 500;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own background thread rather than the UI thread; the drawing
                // was already cleared on the UI thread before scheduling.
                Intent i = new Intent(PatternLock.this, Activity_Mobile.class);
                startActivity(i);
                finish();
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, second);
    }
}

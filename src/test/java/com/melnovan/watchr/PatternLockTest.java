/*
 * Exercises the launch screen's pattern lock by drawing paths with touch events. On a first run
 * the pattern is drawn twice and stored under "pattern" in "Prefs"; later runs compare each
 * drawing with it. Success opens Activity_Mobile and finishes the lock. Expected texts come from
 * the app's resources, so the checks hold in any language.
 */
package com.melnovan.watchr;

import static com.melnovan.watchr.AppDriver.draw;
import static com.melnovan.watchr.AppDriver.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.widget.TextView;

import com.melnovan.watchr.Utils.PatternLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PatternLockTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Prefs", 0);

    private static String text(PatternLock activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunSavesTheDrawnPatternAndOpensTheNumbers() throws Exception {
        PatternLock activity = launch();
        // An empty store means sign-up, shown by the continue_bt label; a stored pattern shows the
        // login label instead.
        assertEquals(activity.getString(R.string.continue_bt), text(activity, R.id.loginText));
        draw(activity.findViewById(R.id.pattern_lock_view), "12369");
        // The same path twice: the first drawing sets it and the second confirms it.
        draw(activity.findViewById(R.id.pattern_lock_view), "12369");
        // Stored as the dot digits in the order drawn.
        assertEquals("12369", prefs.getString("pattern", null));
        // Sign-up moves on at once, unlike login below.
        assertEquals(Activity_Mobile.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signUpRejectsShortPatternsAndRedoesAMismatchedConfirmation() throws Exception {
        PatternLock activity = launch();
        draw(activity.findViewById(R.id.pattern_lock_view), "123");
        // Three dots are rejected as too short, and the next drawing is taken as a new first
        // pattern.
        assertEquals(activity.getString(R.string.msg_pattern_little), text(activity, R.id.txt_pattern_help));
        draw(activity.findViewById(R.id.pattern_lock_view), "14789");
        assertEquals(activity.getString(R.string.msg_confirm_pattern), text(activity, R.id.txt_pattern_help));
        draw(activity.findViewById(R.id.pattern_lock_view), "15963");
        // A mismatched confirmation stores nothing and keeps 14789 as the first pattern, so
        // drawing 14789 again completes sign-up.
        assertEquals(activity.getString(R.string.msg_pattern_wrong), text(activity, R.id.txt_pattern_help));
        assertNull(prefs.getString("pattern", null));
        draw(activity.findViewById(R.id.pattern_lock_view), "14789");
        assertEquals("14789", prefs.getString("pattern", null));
    }

    @Test
    public void laterRunsUnlockOnlyWithTheSavedPattern() throws Exception {
        // commit writes synchronously, so the stored pattern is in place before launch reads it.
        prefs.edit().putString("pattern", "7415").commit();
        PatternLock activity = launch();
        assertEquals(activity.getString(R.string.login), text(activity, R.id.loginText));
        // Differs from 7415 only in its last dot, and is still rejected.
        draw(activity.findViewById(R.id.pattern_lock_view), "7412");
        assertEquals(activity.getString(R.string.msg_pattern_wrong), text(activity, R.id.txt_pattern_help));
        draw(activity.findViewById(R.id.pattern_lock_view), "7415");
        // Login success does not finish the activity right away, unlike sign-up.
        assertFalse(activity.isFinishing());
        // The test expects the delayed switch to have happened within this 1.5 s of real time.
        Thread.sleep(1500);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_Mobile.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startAppliesTheSavedLanguageAndTheAppFont() throws Exception {
        prefs.edit().putString("MY_LANG", "fa").commit();
        // Taken before launch because launch replaces this static field.
        Typeface before = Typeface.SERIF;
        PatternLock activity = launch();
        assertEquals("fa", activity.getResources().getConfiguration().locale.getLanguage());
        assertNotSame(before, Typeface.SERIF);
        // assertNotSame shows the field was replaced, and this check shows the new face is not the
        // plain system serif.
        assertFalse(Typeface.SERIF.equals(Typeface.create("serif", Typeface.NORMAL)));
    }
}

/*
 * Checks under Robolectric how the launch screen picks a default SIM after its permission request.
 * The ready slots decide whether it shows a toast, stores a subscription id without asking, or
 * opens a dialog, and the choice lands in the "defaultSim" key of the "Prefs" preferences.
 * simsReady shapes the telephony and subscription shadows, and launchAndAnswer plays the system's
 * reply to the permission prompt. Each test then inspects the prefs, toasts and dialogs that
 * result, and Robolectric resets all of these between tests.
 */
package com.melnovan.watchr;

import static com.melnovan.watchr.AppDriver.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.melnovan.watchr.Utils.PatternLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DefaultSimTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is MODE_PRIVATE; the tests read the app's default SIM choice from this store.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("Prefs", 0);

    /** Sets which slots hold a ready SIM, and one active subscription, with ids 11, 12, for each. */
    private void simsReady(boolean slot1, boolean slot2) {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(0, slot1 ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(telephony).setSimState(1, slot2 ? TelephonyManager.SIM_STATE_READY : TelephonyManager.SIM_STATE_ABSENT);
        // Both subscriptions are active whatever the slot states are, so only the SIM states
        // differ between the cases.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(11).setDisplayName("First").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(12).setDisplayName("Second").buildSubscriptionInfo());
    }

    /** Launches the app and answers its permission request, granting all or denying all. */
    private PatternLock launchAndAnswer(boolean grant) throws Exception {
        PatternLock activity = launch();
        // Fails unless launch asked for permissions, and with code 200, the same code later passed
        // to onRequestPermissionsResult.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Granting in the shadow as well makes the live permission state agree with the results
        // array passed below.
        if (grant) shadowOf(app).grantPermissions(permissions);
        // The subscription shadow keeps its own READ_PHONE_STATE flag, apart from granted
        // permissions; when false, its subscription queries throw SecurityException.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setReadPhoneStatePermission(grant);
        int[] results = new int[permissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Called directly, as the system would after the user answers, since Robolectric shows no
        // real prompt.
        activity.onRequestPermissionsResult(200, permissions, results);
        return activity;
    }

    @Test
    public void twoReadySimsAreChosenInADialog() throws Exception {
        simsReady(true, true);
        PatternLock activity = launchAndAnswer(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView sim2 = dialog.findViewById(R.id.txt_sim2);
        assertTrue(((TextView) dialog.findViewById(R.id.txt_sim1)).getText().toString().contains("First"));
        assertTrue(sim2.getText().toString().contains("Second"));

        // Submitting with nothing picked only shows a toast and keeps the dialog open.
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals(activity.getString(R.string.should_select_one_sim), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        sim2.performClick();
        // Tapping the second entry stores its subscription id, 12, at once, before submit.
        assertEquals("12", prefs.getString("defaultSim", null));
        dialog.findViewById(R.id.btn_submit).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void noReadySimOnlyWarnsAndOneReadySimIsStoredWithoutAsking() throws Exception {
        simsReady(false, false);
        PatternLock activity = launchAndAnswer(true);
        assertEquals(activity.getString(R.string.msg_no_simcart_available), ShadowToast.getTextOfLatestToast());
        // No ready SIM: only the toast appears and nothing is stored.
        assertNull(prefs.getString("defaultSim", null));

        // Only slot 2 is ready, yet "11" is expected: the first active subscription, not the one
        // paired with the ready slot.
        simsReady(false, true);
        launch();
        assertEquals("11", prefs.getString("defaultSim", null));
        // One ready SIM is stored without a dialog, and the first launch had shown only a toast.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void deniedPhoneStateLeavesTheSimUnchosen() throws Exception {
        simsReady(true, true);
        launchAndAnswer(false);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(prefs.getString("defaultSim", null));
    }

    @Test
    public void grantedPermissionsChooseAtOnceAndOnlyOnce() throws Exception {
        // With both permissions granted up front, launch finds nothing denied, asks for nothing,
        // and makes the choice during launch itself.
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE);
        simsReady(true, false);
        PatternLock activity = launch();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals("11", prefs.getString("defaultSim", null));

        simsReady(true, true);
        launch();
        // Once a SIM is stored, a later launch asks nothing even with two ready slots, and the
        // stored id stays 11.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("11", prefs.getString("defaultSim", null));
    }
}

package com.melnovan.watchr.Utils;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * The state of the two SIM slots, as TelephonyManager reports it.
 */
public class TelephonyInfo {
    private final Context context;
    private final TelephonyManager telephonyManager;

    private TelephonyInfo(Context context) {
        this.context = context;
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * A fresh look at the slots each time, since SIM cards can be inserted or removed.
     */
    public static TelephonyInfo getInstance(Context context) {
        return new TelephonyInfo(context);
    }

    public boolean isSIM1Ready() {
        return telephonyManager.getSimState(0) == TelephonyManager.SIM_STATE_READY;
    }

    public boolean isSIM2Ready() {
        return telephonyManager.getSimState(1) == TelephonyManager.SIM_STATE_READY;
    }

    public String getImsiSIM1() {
        return getImsi(0);
    }

    public String getImsiSIM2() {
        return getImsi(1);
    }

    /**
     * The subscriber id of the SIM in that slot, or null where there is none or the platform
     * does not give it.
     */
    private String getImsi(int slot) {
        try {
            SubscriptionInfo info = SubscriptionManager.from(context).getActiveSubscriptionInfoForSimSlotIndex(slot);
            return info == null ? null : telephonyManager.createForSubscriptionId(info.getSubscriptionId()).getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }
}

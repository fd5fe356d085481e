/*
 * Declares two click handlers, positive and negative, each given the Dialog involved.
 */
package com.melnovan.watchr.Utils;

import android.app.Dialog;

public interface CallbackDialog {
    void onPositiveClick(Dialog dialog);
    void onNegativeClick(Dialog dialog);
}

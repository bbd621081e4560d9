/*
 * Shows a modal alert whose single OK button only dismisses it; call it from the activity's UI
 * thread.
 */
package com.fenletix.utils;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogUtils {
    /**
     * Shows a message to the player with an OK button.
     */
    public static void showTip(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).create().show();
    }
}

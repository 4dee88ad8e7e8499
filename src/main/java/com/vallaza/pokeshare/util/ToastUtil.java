/*
 * Static helpers that show toast text over an activity.
 */
package com.vallaza.pokeshare.util;

import android.app.Activity;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Toast.makeText needs a Looper thread, usually the UI thread.
     */
    public static void createToast(String text, Activity root) {
        Toast.makeText(root, text, Toast.LENGTH_SHORT).show();
    }

    public static void createLongToast(String text, Activity root) {
        Toast.makeText(root, text, Toast.LENGTH_LONG).show();
    }

}

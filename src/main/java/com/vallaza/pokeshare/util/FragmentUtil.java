package com.vallaza.pokeshare.util;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;

public class FragmentUtil {

    /**
     * Dismisses the dialog shown with the activity's getFragmentManager() under the tag, if it is
     * there. Safe to call from any thread: the work is done on the UI thread.
     */
    public static void removeFrag(final Activity activity, final String tag) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
                if (fragment instanceof DialogFragment) ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        });
    }
}

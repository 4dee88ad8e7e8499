/*
 * Shows a progress dialog with the app's loading message, hosted in a DialogFragment so a fragment
 * manager shows and dismisses it.
 */
package com.vallaza.pokeshare.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.vallaza.pokeshare.R;

public class LoadingDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity() is non-null here because the framework only calls onCreateDialog once the
        // fragment is attached.
        ProgressDialog dialog = new ProgressDialog(getActivity());
        setStyle(STYLE_NO_TITLE, getTheme());
        dialog.setMessage(getResources().getString(R.string.loading));
        dialog.setCancelable(false);
        return dialog;
    }

}

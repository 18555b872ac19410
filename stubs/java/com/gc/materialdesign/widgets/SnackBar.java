/*
 * Stand-in for the SnackBar of the material design widgets library (not served by any registry):
 * it shows its message as a toast.
 */
package com.gc.materialdesign.widgets;

import android.app.Activity;
import android.widget.Toast;

public class SnackBar {

    private final Activity activity;
    private final String text;

    public SnackBar(Activity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    public void show() {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }
}

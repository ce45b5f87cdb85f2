/*
 * Builds one AlertDialog in the constructor and keeps it, so show can be called again without
 * rebuilding; the dialog is tied to the activity passed in. Rate starts a view intent on a market:
 * url made from the package name, which needs an app that handles that scheme. Later has a null
 * listener, so it only closes the dialog.
 */
package com.prisanex.ringtones;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks the user to rate the app: "Rate" opens the app's store page, "Later" dismisses.
 */
public class RateusDailog {

    AlertDialog dialog;

    public RateusDailog(final Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Rate us")
                .setMessage("Enjoying the app? Please rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    }
                })
                .setNegativeButton("Later", null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}

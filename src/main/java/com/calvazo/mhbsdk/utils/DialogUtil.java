/*
 * Builds AlertDialogs through a shared builder that sets the message, adds a title only when one
 * is given, and turns off cancelling. The public methods differ only in how many buttons they add
 * and how clicks are handled.
 */
package com.calvazo.mhbsdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** The SDK's dialogs: no title when the title is null, not cancelable, closed by their buttons. */
public class DialogUtil {

    public interface OnItemClickListener {
        void onItemClick();
    }

    private static AlertDialog.Builder builder(Activity activity, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(title);
        }
        // Because the dialog is not cancelable, back and outside taps do nothing, so a button
        // press is the only way to close it.
        return builder.setMessage(msg).setCancelable(false);
    }

    /** One button; the dialog closes, then the listener runs. */
    public static void dialogBuilder(Activity activity, String title, String msg, String btn,
                                     final OnItemClickListener listener) {
        builder(activity, title, msg).setPositiveButton(btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed first, so a listener that starts a new screen or a new
                // dialog does not run with this one still showing.
                dialog.dismiss();
                // A null listener is allowed, and then the button only closes the dialog.
                if (listener != null) {
                    listener.onItemClick();
                }
            }
        }).show();
    }

    /** btn1 is the positive button, btn2 the negative one. */
    public static void showTwoButtonDialog(Activity activity, String title, String msg, String btn1, String btn2,
                                           DialogInterface.OnClickListener listener1,
                                           DialogInterface.OnClickListener listener2) {
        builder(activity, title, msg).setPositiveButton(btn1, listener1).setNegativeButton(btn2, listener2).show();
    }

    public static void showOneButtonDialog(Activity activity, String title, String msg, String btn,
                                           DialogInterface.OnClickListener listener) {
        builder(activity, title, msg).setPositiveButton(btn, listener).show();
    }
}

/*
 * Offers string checks and makes part of a TextView's text a link that opens another app.
 * setDataNoteClickText loads the note and the link data from resources and hands them to
 * setClickText. If setClickText throws, the note is shown as plain text.
 */
package com.calvazo.mhbsdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.calvazo.mhbsdk.R;

public class StringUtil {

    public static boolean isEmpty(String s) {
        // Whitespace-only strings count as empty, just like null and "".
        return s == null || s.trim().length() == 0;
    }

    /** The data note of the plan screen, its app name a link to that app. */
    public static void setDataNoteClickText(Activity activity, TextView textView) {
        String note = activity.getString(R.string.nhisdk_plan_selection_note);
        // If the app name is missing from the note, setClickText throws, and the note is shown
        // without a link.
        try {
            setClickText(activity, textView, note, activity.getString(R.string.nhisdk_open_app_name),
                    activity.getString(R.string.open_app_package_name));
        } catch (Exception e) {
            textView.setText(note);
        }
    }

    /**
     * Shows fullText with clickablePart as a link: the installed app packageToOpen opens, else its
     * store page. Throws IllegalArgumentException when clickablePart is not in fullText.
     */
    public static void setClickText(final Activity activity, TextView textView, String fullText, String clickablePart,
                                    final String packageToOpen) throws Exception {
        // Only the first occurrence of clickablePart becomes a link.
        int start = fullText.indexOf(clickablePart);
        if (start < 0) {
            throw new IllegalArgumentException("\"" + clickablePart + "\" is not in the text");
        }
        SpannableString text = new SpannableString(fullText);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // This returns null when the package is not installed or has no launch activity,
                // and then the store page is opened instead.
                Intent open = activity.getPackageManager().getLaunchIntentForPackage(packageToOpen);
                if (open == null) {
                    open = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageToOpen));
                }
                try {
                    activity.startActivity(open);
                } catch (ActivityNotFoundException e) {
                    CustomLogUtil.i(StringUtil.class, "no app for " + open);
                }
            }
        }, start, start + clickablePart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}

// Stand-in for holopicker (simonvt.net.holopicker), written for this project; only the members
// its code calls. An android.app.DialogFragment (the app shows it with
// Activity.getFragmentManager()) holding a date picker, and a 24-hour time picker for the
// date-time kind, built in code. Its buttons call the OnDialogFragmentListener back with the
// date as text; dismissing it without a button calls nothing.
package simonvt.net.holopicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Locale;

import simonvt.net.holopicker.datepicker.DatePicker;

@SuppressWarnings("deprecation")
public class MyAlertDialogFragment extends DialogFragment {
    private static final int DATE_DIALOG = 1;
    private static final int DATE_TIME_DIALOG = 2;

    private OnDialogFragmentListener listener;
    private OnDialogFragmentListener.OnDialogFragmentOptionalsListener optionalsListener;

    /** Needed by the framework to re-create the fragment; use the factories. */
    public MyAlertDialogFragment() {
    }

    /** month counts from 0, as in Calendar.MONTH. */
    public static MyAlertDialogFragment newDatePickerDialog(int year, int month, int day) {
        return create(DATE_DIALOG, null, null, year, month, day, 0, 0);
    }

    /** month counts from 0, as in Calendar.MONTH; hour is 0-23. */
    public static MyAlertDialogFragment newDateTimePickerDialog(String positiveText, String negativeText,
                                                                int year, int month, int day,
                                                                int hour, int minute) {
        return create(DATE_TIME_DIALOG, positiveText, negativeText, year, month, day, hour, minute);
    }

    private static MyAlertDialogFragment create(int kind, String positive, String negative,
                                                int year, int month, int day, int hour, int minute) {
        Bundle args = new Bundle();
        args.putInt("kind", kind);
        args.putString("positive", positive);
        args.putString("negative", negative);
        args.putIntArray("value", new int[]{year, month, day, hour, minute});
        MyAlertDialogFragment fragment = new MyAlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDialogFragmentListener(OnDialogFragmentListener listener) {
        this.listener = listener;
    }

    public void setOnDialogFragmentListener(OnDialogFragmentListener listener,
                                            OnDialogFragmentListener.OnDialogFragmentOptionalsListener optionals) {
        this.listener = listener;
        this.optionalsListener = optionals;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        final int kind = args.getInt("kind", DATE_DIALOG);
        int[] v = args.getIntArray("value");
        if (v == null) {
            v = new int[]{2000, 0, 1, 0, 0};
        }

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(getActivity());
        datePicker.updateDate(v[0], v[1], v[2]);
        layout.addView(datePicker);
        final TimePicker timePicker;
        if (kind == DATE_TIME_DIALOG) {
            timePicker = new TimePicker(getActivity());
            timePicker.setIs24HourView(true);
            timePicker.setHour(v[3]);
            timePicker.setMinute(v[4]);
            layout.addView(timePicker);
        } else {
            timePicker = null;
        }
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(layout);

        DialogInterface.OnClickListener click = (dialog, which) -> {
            String result = "";
            if (which == DialogInterface.BUTTON_POSITIVE) {
                datePicker.clearFocus();
                result = String.format(Locale.US, "%04d/%02d/%02d",
                        datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
                if (timePicker != null) {
                    timePicker.clearFocus();
                    result += String.format(Locale.US, "/%02d/%02d", timePicker.getHour(), timePicker.getMinute());
                }
            }
            if (listener != null) {
                listener.onDialogFragmentClick(kind, which, result);
            }
        };
        String positive = args.getString("positive");
        String negative = args.getString("negative");
        return new AlertDialog.Builder(getActivity())
                .setView(scroll)
                .setPositiveButton(positive != null ? positive : getActivity().getString(android.R.string.ok), click)
                .setNegativeButton(negative != null ? negative : getActivity().getString(android.R.string.cancel), click)
                .create();
    }
}

// Stand-in for holopicker (simonvt.net.holopicker), written for this project; only the members
// its code calls. The callback of MyAlertDialogFragment.
package simonvt.net.holopicker;

public interface OnDialogFragmentListener {
    /**
     * id: which kind of dialog answered; which: the DialogInterface.BUTTON_* pressed; result:
     * the date picked as "yyyy/MM/dd" (date dialog) or "yyyy/MM/dd/HH/mm" (date-time dialog) on
     * BUTTON_POSITIVE, "" otherwise.
     */
    void onDialogFragmentClick(int id, int which, String result);

    /**
     * Second listener taken by MyAlertDialogFragment.setOnDialogFragmentListener(l, optionals).
     * The app never implements it, so it declares nothing and is only kept.
     */
    interface OnDialogFragmentOptionalsListener {
    }
}

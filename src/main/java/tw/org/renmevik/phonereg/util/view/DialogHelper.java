package tw.org.renmevik.phonereg.util.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import tw.org.renmevik.phonereg.R;

/**
 * Builds and shows the app's simple alert dialogs. Every creat / create call shows its dialog at
 * once. A title or button text of 0 or less means none; a null listener just closes the dialog.
 */
public class DialogHelper {

    private Context context;

    public DialogHelper(Context context) {
        this.context = context;
    }

    /**
     * Called by the dialogs made with create: getEditTextListener when the positive button is
     * pressed (with the typed field, or null when the dialog has none), onDismissListener when
     * the dialog closes in any way.
     */
    public interface DialogListener {
        void onDismissListener();

        void getEditTextListener(EditText editText);
    }

    /* ---- message with an OK button ---- */

    public void creat(int msg) {
        creat(context.getString(msg));
    }

    public void creat(CharSequence msg) {
        creat(msg, null);
    }

    public void creat(int msg, DialogInterface.OnClickListener ok) {
        creat(context.getString(msg), ok);
    }

    public void creat(CharSequence msg, DialogInterface.OnClickListener ok) {
        builder(0, msg)
                .setPositiveButton(R.string.TXT_OK, ok)
                .show();
    }

    /* ---- message with OK / cancel ---- */

    public void creat(int msg, DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        creat(context.getString(msg), yes, no);
    }

    public void creat(CharSequence msg, DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        builder(0, msg)
                .setPositiveButton(R.string.TXT_OK, yes)
                .setNegativeButton(R.string.TXT_CANCEL, no)
                .show();
    }

    public void creat(int title, int msg, DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        builder(title, context.getString(msg))
                .setPositiveButton(R.string.TXT_OK, yes)
                .setNegativeButton(R.string.TXT_CANCEL, no)
                .show();
    }

    /* ---- message with one button of the caller's text ---- */

    public void creat(int msg, int btn, DialogInterface.OnClickListener listener) {
        creat(0, msg, btn, listener);
    }

    public void creat(int title, int msg, int btn, DialogInterface.OnClickListener listener) {
        builder(title, context.getString(msg))
                .setPositiveButton(btn, listener)
                .show();
    }

    /* ---- title, message and the caller's buttons ---- */

    public void createDialog(int title, int msg, DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
        creat(title, msg, yes, no);
    }

    public void createDialog(int title, int msg, int posText, DialogInterface.OnClickListener pos,
                             int negText, DialogInterface.OnClickListener neg) {
        createDialog(title, context.getString(msg), posText, pos, negText, neg);
    }

    public void createDialog(int title, CharSequence msg, int posText, DialogInterface.OnClickListener pos,
                             int negText, DialogInterface.OnClickListener neg) {
        AlertDialog.Builder builder = builder(title, msg);
        if (posText > 0) {
            builder.setPositiveButton(posText, pos);
        }
        if (negText > 0) {
            builder.setNegativeButton(negText, neg);
        }
        builder.show();
    }

    /**
     * The push-notification consent question, answered with agree / disagree.
     */
    public void creatForPushAgree(int title, int msg, DialogInterface.OnClickListener agree,
                                  DialogInterface.OnClickListener disagree) {
        builder(title, context.getString(msg))
                .setPositiveButton(R.string.push_agree_ok, agree)
                .setNegativeButton(R.string.push_agree_no, disagree)
                .show();
    }

    /**
     * A dialog that may hold a text field: inputType 0 means none, otherwise an EditText of that
     * input type with editHint as its hint is shown under the message.
     */
    public void create(String title, String msg, final DialogInterface.OnClickListener pos, int posText,
                       DialogInterface.OnClickListener neg, int negText, final DialogListener listener,
                       int editHint, int inputType) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null && !title.equals("")) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);

        EditText editText = null;
        if (inputType != 0) {
            editText = new EditText(context);
            editText.setInputType(inputType);
            if (editHint > 0) {
                editText.setHint(editHint);
            }
            builder.setView(editText);
        }
        final EditText input = editText;

        if (posText > 0) {
            builder.setPositiveButton(posText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (pos != null) {
                        pos.onClick(dialog, which);
                    }
                    if (listener != null) {
                        listener.getEditTextListener(input);
                    }
                }
            });
        }
        if (negText > 0) {
            builder.setNegativeButton(negText, neg);
        }
        if (listener != null) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    listener.onDismissListener();
                }
            });
        }
        builder.show();
    }

    private AlertDialog.Builder builder(int title, CharSequence msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title > 0) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        return builder;
    }
}

/*
 * Base for background web-service calls: it shows a loading dialog before the work starts, runs
 * the subclass's newDoInBackground off the main thread, and dismisses the dialog when the result
 * comes back.
 */
package tw.org.renmevik.phonereg.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

public abstract class BaseWSAsyncTask<T> extends AsyncTask<String, Void, Object> {
    protected Context mContext;
    protected DialogHelper mDialogHelper;
    /**
     * Subclasses do the real work here, and any exception it throws is printed and becomes a null
     * result.
     */
    protected abstract T newDoInBackground(String... urls) throws Exception;
    protected ProgressDialog mProgressDialog;

    public BaseWSAsyncTask(Context context) {
        this.mContext = context;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        mDialogHelper = new DialogHelper(mContext);
        mProgressDialog = ProgressDialog.show(mContext, "", mContext.getString(R.string.loading), true);
    }

    @Override
    protected Object doInBackground(String... args) {
        // A task cancelled before this point returns null without calling newDoInBackground.
        if (this.isCancelled()) {
            return null;
        } else {
            try {
                return newDoInBackground(args);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Subclasses that override onPostExecute must call super, or the dialog stays open.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }
}

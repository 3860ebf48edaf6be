/*
 * Declares the view callback for finished startup and the presenter's init and clearTask actions.
 */
package tw.org.renmevik.phonereg;

import android.app.Activity;

public interface Contract_CGMH {
    interface IView {
        void APP_Init_OnPostExecute();
    }

    interface IAction {
        void init(Activity mActivity, int staus, String hospitalID, IView mIView);

        void clearTask();
    }
}

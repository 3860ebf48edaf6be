package tw.org.renmevik.phonereg.M16.M16_Presenter;

import tw.org.renmevik.phonereg.dataclass.CWSEP01;

/**
 * The upload tool's sign-in screen and its presenter.
 */
public interface LoginContract {

    interface IView {
        /** The sign-in's answer: the staff member, or null when it failed. */
        void onPostExecute(CWSEP01 result);

        /** Why it failed, as the server or the connection says. */
        void showError(String e);
    }
}

package tw.org.renmevik.phonereg.m20;

/**
 * View side of the special-department check (WS92) made when a department is tapped.
 */
public interface M20Contract {
    interface IView {
        /**
         * Called on the main thread with a CWS92 when the service answered, otherwise with the
         * error message.
         */
        void taskOnPostExecute(Object result);
    }
}

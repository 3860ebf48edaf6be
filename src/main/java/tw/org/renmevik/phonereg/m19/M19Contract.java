package tw.org.renmevik.phonereg.m19;

/**
 * View side of the lab-result (WS81) request started from a menu row; IView receives the result
 * once the request has finished.
 */
public interface M19Contract {
    interface IView {
        /**
         * Called on the main thread with the List of CWS81 rows (empty when nothing came back).
         */
        void taskOnPostExecute(Object obj);
    }
}

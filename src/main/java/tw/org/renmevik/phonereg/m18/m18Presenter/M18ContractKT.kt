package tw.org.renmevik.phonereg.m18.m18Presenter

/**
 * The m18 screens and their presenter (M18PresenterKT).
 */
interface M18ContractKT {
    interface IView {
        /**
         * The answer to checkFamily: true when family members are saved on this device.
         */
        fun getFamily(hasFamily: Boolean)

        /**
         * A request's result, on the main thread: the rows as a MutableList (CWS73KT for ws73,
         * CWS80KT for ws80), or the error message as a String when the request failed.
         */
        fun taskOnPostExecute(any: Any)
    }
}

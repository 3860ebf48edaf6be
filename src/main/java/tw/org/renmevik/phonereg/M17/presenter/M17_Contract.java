package tw.org.renmevik.phonereg.M17.presenter;

/**
 * Doctor info (M17): what M17_Presenter hands back to a screen.
 */
public interface M17_Contract {

    interface IView {
        /**
         * One answer: List&lt;CWSG01&gt; (WSG01 departments), ArrayList&lt;CWSG02&gt; (WSG02 doctors of a
         * department), List&lt;CWS48&gt; (WS48_2 doctors of a hospital) or CWSG03 (a doctor's profile). Only
         * answers with data come here; an error is shown by the presenter.
         */
        void Task_onPostExecute(Object result);
    }
}

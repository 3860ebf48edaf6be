/*
 * Screen that shows the m18_i00 layout and passes taps on its three buttons to an M18PresenterKT,
 * each with the current hospitalID. Two buttons call ws73 with different fixed arguments, and one
 * calls ws80. As the contract's view it receives the presenter's callbacks, but getFamily does
 * nothing and taskOnPostExecute only logs.
 */
package tw.org.renmevik.phonereg.m18

import android.os.Bundle
import android.util.Log
import android.widget.Button
import tw.org.renmevik.phonereg.R
import tw.org.renmevik.phonereg.m18.m18Presenter.M18ContractKT
import tw.org.renmevik.phonereg.m18.m18Presenter.M18PresenterKT
import tw.org.renmevik.phonereg.util.view.AppCompatActivityParent

class M18I00ActivityKT : AppCompatActivityParent(), M18ContractKT.IView {

    /**
     * Assigned in onCreate before any listener is set, so a tap always finds it initialized.
     */
    private lateinit var presenter: M18PresenterKT

    override fun getFamily(isFamily: Boolean) {

    }

    override fun taskOnPostExecute(any: Any) {
        Log.v("", "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.m18_i00)

        bindData()

        presenter = M18PresenterKT(this, this, hospitalID)

        // hospitalID is read again on every tap instead of reusing the value given to the
        // constructor.
        findViewById<Button>(R.id.btnWS73_1)?.setOnClickListener {
            presenter.ws73(hospitalID, "500", "1")
        }

        findViewById<Button>(R.id.btnWS73_2)?.setOnClickListener {
            presenter.ws73(hospitalID, "T000000288", "2")
        }

        findViewById<Button>(R.id.btnWS80)?.setOnClickListener {
            presenter.ws80(hospitalID)
        }

    }

}

/*
 * Shows pharmacy records from the presenter's ws80 call, repeating the query whenever the screen
 * resumes and whenever the refresh button is tapped. Each result arrives in taskOnPostExecute.
 * There the screen either lists the records with the time of the query, or finishes and hands an
 * error message back to its caller.
 */
package tw.org.renmevik.phonereg.m18

import android.os.Bundle
import android.view.View

import tw.org.renmevik.phonereg.R
import tw.org.renmevik.phonereg.common.CCommon
import tw.org.renmevik.phonereg.databinding.M18I02ListBinding
import tw.org.renmevik.phonereg.m18.m18Model.CWS80KT
import tw.org.renmevik.phonereg.m18.m18Presenter.M18ContractKT
import tw.org.renmevik.phonereg.m18.m18Presenter.M18PresenterKT
import tw.org.renmevik.phonereg.util.view.AppCompatActivityParent

class M18I02Activity : AppCompatActivityParent(), M18ContractKT.IView {
    private lateinit var binding:M18I02ListBinding
    private lateinit var presenter:M18PresenterKT
    private val leftListener = View.OnClickListener {
            finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = M18I02ListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setHeaderBar(R.string.PharmacyQuery_Title, leftListener, 0, null, 0)
        bindData()
        presenter = M18PresenterKT(context, this, hospitalID)
        binding.btnRefresh?.setOnClickListener {
            presenter.ws80(hospitalID)
        }
    }
    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate, so this covers the first load as well as
        // returns to the screen.
        presenter.ws80(hospitalID)
    }
    @Suppress("UNCHECKED_CAST")
    override fun taskOnPostExecute(aData: Any) {
        // Old rows are cleared before the new result is handled.
        binding.list?.adapter=null
        binding.tvQueryTime?.text = String.format(
            getString(R.string.PharmacyQuery_QueryTime)
            , CCommon.getTodayStr("yyyy/MM/dd HH:mm:ss")
        )
        // An empty list is accepted; for a non-empty list only the first element's type is
        // checked.
        if (aData is MutableList<*> && (aData.isEmpty() || aData[0] is CWS80KT)) {
            binding.list?.adapter = M18I02Adapter(context, aData as MutableList<CWS80KT>)
        } else {
            // The error text is put on this activity's own intent, which is returned to the caller
            // as the result with RESULT_OK.
            intent.putExtra("errMsg", context.getString(R.string.Dialog_Error_01))
            setResult(RESULT_OK, intent)
            finish()
        }
    }
    /**
     * Required by M18ContractKT.IView; this screen does not use the family check.
     */
    override fun getFamily(hasFamily: Boolean) {}
}

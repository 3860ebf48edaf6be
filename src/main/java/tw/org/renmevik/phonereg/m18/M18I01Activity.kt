/*
 * Lets the user choose between a family list and manual entry, shows the matching fragment through
 * M18ConstantKT.showFragment, and opens M18I01List with the results. At the start, the presenter
 * reports through getFamily whether family records exist. Later a fragment calls onQueryListener,
 * which stores the id and its type and asks the presenter for ws73. That result comes back through
 * taskOnPostExecute, which forwards the stored mid and midType as extras alongside the list.
 */
package tw.org.renmevik.phonereg.m18

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup

import tw.org.renmevik.phonereg.R
import tw.org.renmevik.phonereg.databinding.M18i01Binding
import tw.org.renmevik.phonereg.m18.m18Model.CWS73KT
import tw.org.renmevik.phonereg.m18.m18Model.M18ConstantKT
import tw.org.renmevik.phonereg.m18.m18Presenter.M18ContractKT
import tw.org.renmevik.phonereg.m18.m18Presenter.M18PresenterKT
import tw.org.renmevik.phonereg.util.CustomListener
import tw.org.renmevik.phonereg.util.view.AppCompatActivityParent

class M18I01Activity : AppCompatActivityParent(), RadioGroup.OnCheckedChangeListener, CustomListener<Any>, M18ContractKT.IView {
    private lateinit var binding:M18i01Binding
    private lateinit var presenter:M18PresenterKT
    var mid: String? = ""
    var midType: String? = ""
    private val leftListener = View.OnClickListener {
            finish()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = M18i01Binding.inflate(layoutInflater)
        setContentView(binding.root)
        setHeaderBar(R.string.RegSchedule_Title, leftListener, 0, null, 0)
        bindData()
        presenter = M18PresenterKT(context, this, hospitalID)
        // The listener is attached before checkFamily, so the check made in getFamily fires
        // onCheckedChanged and shows fragment 0.
        binding.radio?.setOnCheckedChangeListener(this)
        // On recreation checkFamily is not called again, so no radio or fragment is chosen here.
        if (savedInstanceState == null) { presenter.checkFamily() }
    }
    override fun getFamily(hasFamily: Boolean) {
        if (hasFamily) {
            binding.radio.check(binding.btnFamily.id)
        } else {
            // Without family, fragment 1 (the one btn_manual selects) is shown directly and no
            // radio button is checked.
            M18ConstantKT.showFragment(this, 1)
        }
    }
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        if (checkedId == R.id.btn_family) {
            M18ConstantKT.showFragment(this, 0)
        } else if (checkedId == R.id.btn_manual) {
            M18ConstantKT.showFragment(this, 1)
        }
    }
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun taskOnPostExecute(aData: Any) {
        // Any list is cast unchecked to ArrayList<CWS73KT>; any other result is ignored and no
        // screen opens.
        if (aData is MutableList<*>) {
            val intent = Intent()
            intent.putParcelableArrayListExtra("WS73A_DATA", aData as ArrayList<CWS73KT>)
            intent.putExtra("id", mid)
            intent.putExtra("idType", midType)
            intent.setClass(this, M18I01List::class.java)
            startActivity(intent)
        }
    }
    /**
     * birthday and t are not used; only the id and its type reach the ws73 query.
     */
    override fun onQueryListener(mid: String?, idType: String?, birthday: String?, t: Any?) {
        this.mid = mid
        midType = idType
        presenter.ws73(hospitalID, mid, idType)
    }
    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
    override fun onCallBackListener(t: Any?): Any? {
        return null
    }
}

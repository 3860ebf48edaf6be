/*
 * Preference fragment acting as the view for PresenterCustomFunction. Its arguments carry the edit
 * flag, the function flag and the hospital ID and name, and the presenter reads them back through
 * getBundle. The screen is not inflated in onCreatePreferences. Instead the presenter rebuilds it
 * on every onResume, after setting the header button's visibility. Camera permission requests go
 * through a PermissionPresenter only when the host activity implements the permission view.
 */
package tw.org.renmevik.phonereg.customFunction

import android.content.Context
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.lang.ref.WeakReference
import tw.org.renmevik.phonereg.util.GeneralContract
import tw.org.renmevik.phonereg.util.PermissionPresenter

class CustomFunctionFragment : BasePreferenceFragmentCompat(), ContractCustomFunction.IView {

    private lateinit var presenter: PresenterCustomFunction

    private var permissionPresenter:PermissionPresenter?=null

    companion object {
        /**
         * Function flags; any value other than FLAG_FUNCTION_REG makes the presenter build the
         * combined screen.
         */
        const val FLAG_FUNCTION_CUSTOM = -1
        const val FLAG_FUNCTION_REG = 0
        const val FLAG_FUNCTION_SURGERY = 1

        const val EXTRA_FUNCTION = "EXTRA_FUNCTION"
        const val KEY_FUNCTION_EDIT = "KEY_FUNCTION_EDIT"

        fun newInstance(editEnable: Boolean, function: Int, hospitalId:String?,hospitalName:String?) = CustomFunctionFragment().apply {
            arguments = Bundle().apply {
                putBoolean(KEY_FUNCTION_EDIT, editEnable)
                putInt(EXTRA_FUNCTION, function)
                putString("hospital",hospitalId)
                putString("hospitalName",hospitalName)
            }
        }
    }

    override fun getMyPreferenceScreen(): PreferenceScreen? {
        return preferenceScreen
    }


    override fun setView(visibility: Int) {
        // btnRight is inherited; its visibility follows the edit flag and is visible when the flag
        // is true.
        btnRight?.visibility = visibility
    }



    /**
     * The presenter needs the host activity, so it is made here (the fragment is attached to it
     * while its view is built).
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Throws if the fragment has no activity when its view is built.
        presenter = activity?.let { PresenterCustomFunction(mContext = it, iView = this) }!!
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun getBundle(): Bundle? {
        return arguments
        ;
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {

    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        return presenter.onPreferenceTreeClick(preference)
    }



    /* Activity Life Cycle */
    override fun onResume() {
        super.onResume()
        presenter.getView()
        presenter.getData()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is GeneralContract.PermissionView){
            permissionPresenter=PermissionPresenter(WeakReference(context),context)
        }
    }

    override fun checkPermission(actionId: Int) {
        // actionId is ignored and request code 0 is always sent; nothing happens when onAttach
        // created no PermissionPresenter.
        permissionPresenter?.requestCameraPermission(0)
    }

    /* Activity Life Cycle */

}

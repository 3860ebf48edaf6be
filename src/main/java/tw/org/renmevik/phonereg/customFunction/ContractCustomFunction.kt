/*
 * Defines the view and presenter pair for the function list: the fragment exposes its preference
 * screen, arguments, header button and permission request, and the presenter builds the list and
 * handles its clicks.
 */
package tw.org.renmevik.phonereg.customFunction

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceScreen

interface ContractCustomFunction {

    interface IView {
        fun getMyPreferenceScreen(): PreferenceScreen?
        fun getBundle(): Bundle?
        fun setView(visibility: Int)
        fun getPreferenceManager(): PreferenceManager?
        fun checkPermission(actionId:Int)
    }
    interface IPresenter{
        fun getView()
        fun getData()
        fun addPreferences(): PreferenceScreen?
        fun onPreferenceTreeClick(preference: Preference?): Boolean
    }

}

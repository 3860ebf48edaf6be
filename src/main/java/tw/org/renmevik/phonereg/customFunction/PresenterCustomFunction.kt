/*
 * Builds the function list for the fragment view and handles its clicks. On each resume the edit
 * flag sets the header button. Then getData either inflates the registration XML once, or inflates
 * both XML files and replaces the screen with one built by addPreferences. With the flag true that
 * screen lists only entries saved as true in shared preferences. With it false, each keyed entry
 * becomes a checkbox that saves its state. Clicks open a web view, QR check-in or payment, or fall
 * back to the default intent launch.
 */
package tw.org.renmevik.phonereg.customFunction

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import android.util.Log
import android.view.View
import tw.org.renmevik.phonereg.CCommon
import tw.org.renmevik.phonereg.R

class PresenterCustomFunction(private val mContext: Context, private val iView: ContractCustomFunction.IView) : ContractCustomFunction.IPresenter {
    /* Activity Life Cycle */
    override fun getView() {
        // A missing bundle matches neither branch and leaves the visibility unchanged.
        if (iView.getBundle()?.getBoolean(CustomFunctionFragment.KEY_FUNCTION_EDIT) == false)
            iView.setView(View.INVISIBLE)
        else if (iView.getBundle()?.getBoolean(CustomFunctionFragment.KEY_FUNCTION_EDIT) == true)
            iView.setView(View.VISIBLE)


    }

    override fun getData() {
        if (null == iView.getBundle()) return
        val presentScreen: PreferenceScreen? = iView.getMyPreferenceScreen()
        if (iView is PreferenceFragmentCompat) {
            // Function -1 from the editor and function 1 both take this path; the XML entries only
            // supply keys, titles and intents to addPreferences, whose result then replaces the
            // screen.
            if (iView.getBundle()?.getInt(CustomFunctionFragment.EXTRA_FUNCTION) != CustomFunctionFragment.FLAG_FUNCTION_REG) {
                iView?.run {
                    iView.addPreferencesFromResource(R.xml.preferences_function_reg)
                    iView.addPreferencesFromResource(R.xml.preferences_function_surgery)
                    iView.preferenceScreen = addPreferences()
                }
            } else if (presentScreen?.preferenceCount ?: 0 <= 0) {
                iView.addPreferencesFromResource(R.xml.preferences_function_reg)
            }
        }
        return
    }

    override fun addPreferences(): PreferenceScreen? {
        val presentScreen: PreferenceScreen = iView.getMyPreferenceScreen()
            ?: return null
        val preferenceManager = iView.getPreferenceManager() ?: return null
        val screen = preferenceManager.createPreferenceScreen(mContext)
        val currentBundle = iView.getBundle() ?: return null
        // Every saved value, keyed by preference key, decides which entries appear and which boxes
        // start checked.
        val sharedPreferences: Map<String, *>? = preferenceManager.preferenceScreen.sharedPreferences?.all
        if (iView.getBundle()?.getBoolean(CustomFunctionFragment.KEY_FUNCTION_EDIT) == true) {
            // Sorting by key means the list follows key order, not XML order; with no shared
            // preferences the method returns null.
            val sortedPreferences = sharedPreferences?.toSortedMap() ?: return null
            sortedPreferences.forEach {
                if (presentScreen?.findPreference<Preference>(it.key) != null) {
                    if (it.value is Boolean) {
                        if (it.value as Boolean) {
                            val preference = presentScreen.findPreference<Preference>(it.key)
                            val p = Preference(mContext)
                            p.layoutResource = R.layout.layout_preference2
                            p.title = preference?.title
                            p.intent = preference?.intent
                            // Hospital ID and name are put into each intent so the launched screen
                            // receives them.
                            p.intent?.putExtra("hospital",currentBundle.getString("hospital"))
                            p.intent?.putExtra("hospitalName",currentBundle.getString("hospitalName"))
                            screen.addPreference(p)
                        }
                    }
                    Log.d("map values", "${it.key}: ${it.value}")
                }
            }
        } else if (iView.getBundle()?.getBoolean(CustomFunctionFragment.KEY_FUNCTION_EDIT) == false) {
            for (i in 0 until presentScreen?.preferenceCount!!) {
                val c = presentScreen.getPreference(i)
                if (null != c.key) {
                    val cb = CheckBoxPreference(mContext)
                    cb.layoutResource = R.layout.layout_preference
                    cb.widgetLayoutResource = R.layout.layout_custom_preference_checkbox
                    sharedPreferences?.run {
                        if (this.isNotEmpty())
                            // With an empty map the box keeps its default state; otherwise only a
                            // stored true checks it, and a key saved as false or absent gives an
                            // unchecked box.
                            cb.isChecked = this.containsKey(c.key) && this[c.key] == true
                    }
                    cb.title = c.title
                    cb.intent = c.intent
                    cb.onPreferenceChangeListener = object : Preference.OnPreferenceChangeListener {
                        override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
                            cb.isChecked = newValue as Boolean
                            // commit writes synchronously and its result is returned, so the
                            // toggle is accepted only when the value was saved under the original
                            // key.
                            return preferenceManager.sharedPreferences!!.edit().putBoolean(c.key, newValue).commit()
                        }

                    }
                    screen.addPreference(cb)
                }
            }
        }
        return screen
    }

    override fun onPreferenceTreeClick(preference: Preference?): Boolean {
        // Returning false lets the preference launch its own intent, so each branch that must not
        // launch one sets it to null first.
        if (null == preference || null == preference.intent) return false
        if (iView.getBundle()?.getBoolean(CustomFunctionFragment.KEY_FUNCTION_EDIT) == true) {
            preference.intent?.putExtra("hospital",iView.getBundle()?.getString("hospital"))
            preference.intent?.putExtra("hospitalName",iView.getBundle()?.getString("hospitalName"))
            if (preference.intent?.component?.className == "")
            {
                if (preference.intent?.component?.packageName != null && preference.intent?.component?.packageName != ""
                        && preference.intent?.component?.packageName.equals("http",ignoreCase = true)
                ){
                    // The package name serves as the format string, with the hospital ID as its
                    // argument, and the result is opened as a view intent.
                    preference.intent = Intent(Intent.ACTION_VIEW, Uri.parse(String.format(preference.intent?.component?.packageName ?: "", iView.getBundle()?.getString("hospital"))))
                }
            } else if (preference.intent?.component?.className == mContext.getString(R.string.CustomFunction_CheckInQR_Class)){
                Log.d("@@@@", "Presenter CustomFunction_CheckInQR_Class")
                preference.intent = null
                if (mContext is Activity){
                    iView.checkPermission(0)
                }
            }else if (preference.intent?.component?.className == mContext.getString(R.string.CustomFunction_Payment_Class)) {
                Log.d("@@@@", "Presenter CustomFunction_Payment_Class")
                preference.intent = null
                CCommon.Payment.GoPayment(mContext)
            } else
                return false
        } else {
            // In editor mode a tap only toggles the checkbox; clearing the intent stops the target
            // from opening.
            preference.intent = null
            return false
        }
        return false
    }


    /* Activity Life Cycle */
}

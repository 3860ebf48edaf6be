package tw.org.renmevik.phonereg.m18.m18Model

import android.app.Activity

import tw.org.renmevik.phonereg.M12.Fragment_Family
import tw.org.renmevik.phonereg.M12.Fragment_Query
import tw.org.renmevik.phonereg.R

object M18ConstantKT {
    /**
     * Shows the query fragment in the activity's R.id.frame: 0 = the saved family members,
     * 1 = typing an ID and birthday. Both hand the chosen patient to the activity's
     * CustomListener.onQueryListener. Other values change nothing.
     */
    @Suppress("DEPRECATION")
    fun showFragment(activity: Activity, type: Int) {
        val fragment = when (type) {
            0 -> Fragment_Family.newInstance(false, 1)
            1 -> Fragment_Query.newInstance(1)
            else -> return
        }
        activity.fragmentManager.beginTransaction()
            .replace(R.id.frame, fragment)
            .commitAllowingStateLoss()
    }
}

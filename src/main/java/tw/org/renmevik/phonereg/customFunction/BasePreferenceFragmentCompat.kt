package tw.org.renmevik.phonereg.customFunction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.preference.PreferenceFragmentCompat
import tw.org.renmevik.phonereg.R

/**
 * A preference list shown in an activity that has the header bar (layout_header): the fragment gets the
 * header's right button, so it can show or hide it for what it shows.
 */
abstract class BasePreferenceFragmentCompat : PreferenceFragmentCompat() {

    /** The host activity's header right button; null when the activity has none. */
    protected var btnRight: Button? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        btnRight = activity?.findViewById(R.id.right)
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}

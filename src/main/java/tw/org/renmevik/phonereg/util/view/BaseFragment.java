package tw.org.renmevik.phonereg.util.view;

import android.app.Fragment;

/**
 * Base of the framework fragments hosted by Util_Query_Activity.initFragment.
 */
public class BaseFragment extends Fragment {
}

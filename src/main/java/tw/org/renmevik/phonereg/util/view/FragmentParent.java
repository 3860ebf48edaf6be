/*
 * Base fragment that reads a hospital ID and name from its arguments, inflates one fixed layout
 * and lets subclasses set up the header bar in it. setHeaderBar looks up the header views inside
 * rootView, so it must be called after onCreateView has run.
 */
package tw.org.renmevik.phonereg.util.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import tw.org.renmevik.phonereg.R;

public class FragmentParent extends Fragment {

    protected Context mContext;
    /**
     * Bundle keys under which callers pass the hospital ID and name as arguments.
     */
    private static final String HspitalID = "hospitalID";
    private static final String HspitalName = "hospitalName";
    protected String hospitalID;
    protected String hospitalName;
    protected View rootView;
    protected TextView headerTitle;
    protected Button headerRight;
    protected Button hraderLeft;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();

        if (getArguments() != null) {
            hospitalID = getArguments().getString(HspitalID);
            hospitalName = getArguments().getString(HspitalName);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(tw.org.renmevik.phonereg.R.layout.m12_i03_operation, container, false);

        return rootView;
    }

    //設定headerBar
    protected void setHeaderBar(int title, View.OnClickListener left, int leftText, View.OnClickListener right, int rightText) {

        // findHeaderView first gives the left button a listener that finishes the activity, so
        // with a null left argument the button keeps that back action and its layout visibility.
        findHeaderView();

        headerTitle.setText(title);

        if (left != null) {
            hraderLeft.setVisibility(View.VISIBLE);
            hraderLeft.setText(leftText);
            hraderLeft.setOnClickListener(left);
        }

        if (right != null) {
            headerRight.setVisibility(View.VISIBLE);
            headerRight.setText(rightText);
            headerRight.setOnClickListener(right);
        }
    }

    //取得上面Header的View
    private void findHeaderView() {
        if (rootView != null) {
            View v = rootView.findViewById(R.id.header);
            headerTitle = v.findViewById(R.id.title);
            headerRight = v.findViewById(R.id.right);
            hraderLeft = v.findViewById(R.id.btn_activity_back);
            // Installs the default back action; a non-null left listener passed to setHeaderBar
            // replaces it afterwards.
            hraderLeft.setOnClickListener(left);
        }
    }

    //頁面HeaderBar的返回鍵
    private View.OnClickListener left = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    };
}

/*
 * Lists one hospital's departments and opens the doctor list for the department the user picks. On
 * resume with no data loaded, it asks M17_Presenter for WSG01; results come back through
 * Task_onPostExecute, which branches on the type of the list's first element. CWSG01 results fill
 * the ListView via M17_I03_F_Dept_Adapter. CWSG02 results start M17_I03_01 with the fragment
 * arguments plus a header title, the video flag and the list. A row tap stores the department name
 * and requests WSG02 for that department's ID, cut to five characters.
 */
package tw.org.renmevik.phonereg.M17;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import tw.org.renmevik.phonereg.M17.model.CWSG01;
import tw.org.renmevik.phonereg.M17.model.CWSG02;
import tw.org.renmevik.phonereg.M17.presenter.M17_Contract;
import tw.org.renmevik.phonereg.M17.presenter.M17_I03_Contract;
import tw.org.renmevik.phonereg.M17.presenter.M17_I03_Presenter;
import tw.org.renmevik.phonereg.M17.presenter.M17_Presenter;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.util.LogUtils;
import tw.org.renmevik.phonereg.util.view.BaseFragment;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

public class M17_I03_F_Dept extends BaseFragment implements M17_Contract.IView, M17_I03_Contract.IView {
    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String Hospital = "hospital";
    private static final String HospitalName = "hospitalName";

    private String hospitalID = "";
    private String hospitalName = "";
    private String isVideo = "N";
    private DialogHelper dialogHelper;
    /**
     * Filled by a CWSG01 result. Tapped row positions index it directly, so the adapter must show
     * its rows in this list's order.
     */
    private List<CWSG01> mData;
    private M17_Presenter presenter;
    private M17_I03_Presenter m17_i03_presenter;
    private M17_I03_ExpandableListAdapter expandableListAdapter;
    private int lastExpandedPosition = -1;
    private ListView listView;
    /**
     * Set on a row tap before the WSG02 request, so the later result can use it as the header
     * title; cleared to "" if the tap fails.
     */
    private String selectDept = "";

    public static M17_I03_F_Dept newInstance(String hospitalID, String hospitalName, String isVideo) {
        M17_I03_F_Dept fragment = new M17_I03_F_Dept();
        Bundle args = new Bundle();
        args.putString(Hospital, hospitalID);
        args.putString(HospitalName, hospitalName);
        // The video flag is stored under "isVedio", and onCreate reads that same key; the Intent
        // sent to M17_I03_01 uses "isVideo".
        args.putString("isVedio", isVideo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is expected to be non-null, which holds when the fragment is built through
        // newInstance.
        hospitalID = getArguments().getString(Hospital);
        hospitalName = getArguments().getString(HospitalName);
        isVideo = getArguments().getString("isVedio");
        dialogHelper = new DialogHelper(getActivity());
        presenter = new M17_Presenter(getActivity(), this);
        m17_i03_presenter = new M17_I03_Presenter(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when neither mData nor adapter data exists, so coming back from M17_I03_01
        // does not fetch the departments again.
        if (mData == null && (expandableListAdapter == null || expandableListAdapter.getItem() == null))
            presenter.Test_WSG01(hospitalID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.m17_i03_fragment_dept, container, false);
        bindView(view);
        return view;
    }

    private void bindView(final View view) {
        listView = view.findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    selectDept = mData.get(position).deptName;
                    String deptID = mData.get(position).deptId;
                    // Only the first five characters are sent: "0100012" becomes "01000". Shorter
                    // IDs, and null, are passed through unchanged.
                    if (deptID != null && deptID.length() >= 5)
                        deptID = deptID.substring(0, 5);
                    presenter.Test_WSG02(deptID);
                } catch (Exception e) {
                    // If mData is null or the position is out of range, the exception is caught
                    // and its text is shown in a dialog.
                    selectDept = "";
                    dialogHelper.creat(e.toString());
                }
            }
        });
    }

    @Override
    public void Task_onPostExecute(Object obj) {
        LogUtils.debug("", "");
        if (obj != null && obj instanceof List) {
            List list = (List) obj;
            // The list is expected to be non-empty, since get(0) throws on an empty one.
            if (list.get(0) instanceof CWSG01) {
                mData = list;
                setListView();
            } else if (list.get(0) instanceof CWSG02) {
                Intent intent = new Intent(getActivity(), M17_I03_01.class);
                // getArguments returns the fragment's own Bundle, so the keys added here also stay
                // in the fragment's arguments.
                Bundle bundle = getArguments();
                bundle.putString("HeaderTitle", selectDept);
                bundle.putString("isVideo", isVideo);
                // This cast needs the result to be an ArrayList of Parcelable elements.
                bundle.putParcelableArrayList("WSG02_Data", (ArrayList<? extends Parcelable>) obj);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    private void setListView() {
        // A new adapter is built on each CWSG01 result, replacing the previous one.
        M17_I03_F_Dept_Adapter m17_i03_f_dept_adapter = new M17_I03_F_Dept_Adapter(getActivity(), mData);
        listView.setAdapter(m17_i03_f_dept_adapter);
    }

    @Override
    public void getExpandableListData(List<List<CWSG01>> list) {
        LogUtils.debug("", "");
    }
}

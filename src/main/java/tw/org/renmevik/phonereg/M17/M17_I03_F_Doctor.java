/*
 * Lists one hospital's doctors, with a search box, and opens the profile of the doctor the user
 * picks. onActivityCreated requests WS48 for the hospital and hands over reTry, a listener that
 * repeats the request. Task_onPostExecute takes two result shapes. A List whose first element is a
 * CWS48 becomes an M17_I02_Adapter, and row clicks then request WSG03 for that doctor's DRNO. A
 * CWSG03 starts M17_I03_02 with the fragment arguments plus the profile under "WSG03_Data". Text
 * typed in the search box goes to the adapter's filter.
 */
package tw.org.renmevik.phonereg.M17;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.List;

import tw.org.renmevik.phonereg.M17.model.CWS48;
import tw.org.renmevik.phonereg.M17.model.CWSG03;
import tw.org.renmevik.phonereg.M17.presenter.M17_Contract;
import tw.org.renmevik.phonereg.M17.presenter.M17_Presenter;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.util.view.BaseFragment;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

public class M17_I03_F_Doctor extends BaseFragment implements M17_Contract.IView {
    private static final String Hospital = "hospital";
    private static final String HospitalName = "hospitalName";

    private ListView listView;
    private String hospitalID = "";
    private String hospitalName;
    private String isVideo = "N";
    /**
     * Null until the first WS48 result arrives; the search listener checks for null before
     * filtering.
     */
    private M17_I02_Adapter adapter;
    private M17_Presenter presenter;
    private DialogHelper dialogHelper;
    private SearchView searchView;

    public static M17_I03_F_Doctor newInstance(String hospitalID, String hospitalName, String isVideo) {
        M17_I03_F_Doctor fragment = new M17_I03_F_Doctor();
        Bundle args = new Bundle();
        args.putString(Hospital, hospitalID);
        args.putString(HospitalName, hospitalName);
        // This fragment stores and reads the video flag under "isVideo", which is also the key
        // M17_I03_02's Intent carries.
        args.putString("isVideo", isVideo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hospitalID = getArguments().getString(Hospital);
        hospitalName = getArguments().getString(HospitalName);
        isVideo = getArguments().getString("isVideo");
        presenter = new M17_Presenter(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.m17_i03_f_doctor, container, false);
        bindView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request is sent once the view exists. The reTry listener given here calls Test_WS48
        // again when its dialog button is clicked.
        presenter.Test_WS48(hospitalID, "", reTry);
    }

    private void bindView(View view) {
        dialogHelper = new DialogHelper(getActivity());
        listView = view.findViewById(R.id.list);
        searchView = view.findViewById(R.id.searchView);
        if (searchView != null)
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Returning false leaves submit to SearchView's default handling; filtering
                    // already happens on every text change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filters on each keystroke. Text typed before the doctor list arrives is
                    // ignored.
                    if (adapter != null)
                        adapter.getFilter().filter(newText);
                    return true;
                }
            });
    }

    @Override
    public void Task_onPostExecute(Object obj) {
        if (obj != null) {
            if (obj instanceof List) {
                List list = (List) obj;
                // The list is expected to be non-empty, since get(0) throws on an empty one.
                if (list.get(0) instanceof CWS48) {
                    adapter = new M17_I02_Adapter(getActivity(), list);
                    // The result can arrive when listView is null, and then the adapter is kept
                    // but not shown.
                    if (listView != null) {
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                // The item is read through the adapter, not from the original
                                // list, so the tapped position is looked up in whatever the
                                // adapter currently holds.
                                Object obj = adapter.getItem(position);
                                if (obj instanceof CWS48) {
                                    CWS48 data = (CWS48) obj;
                                    String DRNO = data.DRNO;
                                    presenter.Test_WSG03(DRNO);
                                } else {
                                    // Any item that is not a CWS48 shows a generic error dialog
                                    // instead of a request.
                                    dialogHelper.creat(R.string.Dialog_Error_01);
                                }
                            }
                        });
                    }
                }
            } else if (obj instanceof CWSG03) {
                try {
                    Intent intent = new Intent(getActivity(), M17_I03_02.class);
                    // The fragment's own arguments Bundle is reused, so the hospital ID, hospital
                    // name and video flag go along with the profile.
                    Bundle arguments = getArguments();
                    arguments.putParcelable("WSG03_Data", (Parcelable) obj);
                    intent.putExtras(arguments);
                    startActivity(intent);
                } catch (Exception e) {
                    // A failure here is only printed, and no screen is opened.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Passes itself (this is the anonymous listener) to the repeated request, so a retry that
     * fails again can be retried again.
     */
    DialogInterface.OnClickListener reTry = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            presenter.Test_WS48(hospitalID, "", this);
        }
    };
}

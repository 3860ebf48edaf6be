/*
 * Dialog that lists every hospital loaded by CHospitals from its JSON file and reports the
 * position of a tapped row to the host activity. onAttach casts the activity to Listener, so only
 * an activity implementing it can host this dialog. onCreateDialog then builds the list, a custom
 * title and a cancel button.
 */
package tw.org.renmevik.phonereg.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.dataclass.Common.CHospitals;

public class CDialogHospital extends DialogFragment {
    private Listener mListener;
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        try{
            mListener = (CDialogHospital.Listener) activity;
        }catch(ClassCastException e){
            CCommonAPI.DLog("excetopn", e.toString());
            // The new exception carries no message; the original cast error appears only in the
            // log line above.
            throw new ClassCastException();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The list is read again every time the dialog is created, and the adapter shows it in
        // this order.
        ArrayList<CHospitals> mList= CHospitals.getHospitalsArrayListFromJsonFileAll(getContext());


        LayoutInflater inflater = getActivity().getLayoutInflater();

        View layout = inflater.inflate(R.layout.dialog_common_hospital_select,
                null);

        ListView mLstview = (ListView) layout.findViewById(R.id.lst_dialog_hospital_select);
        CDialogHospitalSelectAdapter mAdapter = new CDialogHospitalSelectAdapter(mList,getActivity());

        mLstview.setAdapter(mAdapter);
        LayoutInflater li=getActivity().getLayoutInflater();
        View customTitleView=li.inflate(R.layout.dialog_common_title,null);
        TextView txtTitle=(TextView) customTitleView.findViewById(R.id.txt_common_dialog_title);
        txtTitle.setText("選擇院區");
        builder.setCustomTitle(customTitleView);

        mLstview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                // Only the row position is passed on, so the host must map it against a list in
                // the same order; tapping a row does not close the dialog, only the cancel button
                // does.
                mListener.onSelectHospitalClick(position);
            }
        });

        builder.setView(layout);
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {

                    }
                });
        return builder.create();
    }

    public interface Listener {
        public void onSelectHospitalClick(int position);
    }
}

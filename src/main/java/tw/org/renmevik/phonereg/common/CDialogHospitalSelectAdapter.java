/*
 * Feeds a list view from the list passed in. Each row uses the platform's one-line layout to show
 * a hospital's name, and both item and id follow the row position.
 */
package tw.org.renmevik.phonereg.common;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tw.org.renmevik.phonereg.dataclass.Common.CHospitals;

/**
 * Rows of the hospital picker in CDialogHospital: one hospital name per row, in list order, so
 * the tapped position indexes the same list.
 */
public class CDialogHospitalSelectAdapter extends BaseAdapter {
    /**
     * Only the reference is stored, so later changes to the caller's list show up once the adapter
     * is refreshed.
     */
    private ArrayList<CHospitals> mList;
    private Activity mActivity;

    public CDialogHospitalSelectAdapter(ArrayList<CHospitals> list, Activity activity) {
        mList = list;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused, and only its text is replaced.
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        TextView txtName = (TextView) view.findViewById(android.R.id.text1);
        txtName.setText(mList.get(position).hospital_name);
        return view;
    }
}

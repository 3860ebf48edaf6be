/*
 * Turns a department list into rows showing each department's name, reusing the row views the list
 * hands back.
 */
package tw.org.renmevik.phonereg.M17;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tw.org.renmevik.phonereg.M17.model.CWSG01;
import tw.org.renmevik.phonereg.R;

/**
 * The departments of a hospital, one row each in the order given (M17_I03_F_Dept reads a tapped row's department
 * by its position).
 */
public class M17_I03_F_Dept_Adapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<CWSG01> data;

    public M17_I03_F_Dept_Adapter(Context context, List<CWSG01> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getItem and getView, which read data directly, are then
        // never asked for a row.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, matching the fixed order of data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is and only its name text is replaced.
        if (convertView == null) convertView = inflater.inflate(R.layout.m17_i03_row_dept, parent, false);
        ((TextView) convertView.findViewById(R.id.txt_m17_dept_name)).setText(data.get(position).deptName);
        return convertView;
    }
}

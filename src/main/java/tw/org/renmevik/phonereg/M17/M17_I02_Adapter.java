/*
 * Lists a hospital's doctors and narrows them as the user types. getFilter's filter builds the
 * matching sublist of all from each CWS48's toString, and publishing it swaps shown and redraws.
 * getCount, getItem and getView all read shown, so positions always refer to the rows currently on
 * screen.
 */
package tw.org.renmevik.phonereg.M17;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.org.renmevik.phonereg.M17.model.CWS48;
import tw.org.renmevik.phonereg.R;

/**
 * The doctors of a hospital (WS48_2) with a filter: the rows shown are those whose name, department or specialty
 * holds the text typed in the search field; getItem answers the shown row's doctor.
 */
public class M17_I02_Adapter extends BaseAdapter implements Filterable {
    private final LayoutInflater inflater;
    /**
     * The full list as passed in (the same list object, or a new empty one for null); filtering
     * only reads it.
     */
    private final List<CWS48> all;
    /**
     * Starts as all itself; after a filter run it is a new list holding only the matches.
     */
    private List<CWS48> shown;
    private Filter filter;

    public M17_I02_Adapter(Context context, List<CWS48> data) {
        this.inflater = LayoutInflater.from(context);
        this.all = data == null ? new ArrayList<CWS48>() : data;
        this.shown = this.all;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position, so a doctor's id changes whenever the filter changes the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) convertView = inflater.inflate(R.layout.m17_i03_row_doctor, parent, false);
        CWS48 d = shown.get(position);
        ((TextView) convertView.findViewById(R.id.txt_m17_doctor_name)).setText(d.DRNM);
        ((TextView) convertView.findViewById(R.id.txt_m17_doctor_dept)).setText(d.DPTNM);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String text = constraint == null ? "" : constraint.toString().trim();
                    List<CWS48> out = new ArrayList<>();
                    // Case-sensitive substring test on name, department and specialty joined by
                    // spaces, after the typed text is trimmed; an empty or null text keeps every
                    // doctor, e.g. "  " lists them all.
                    for (CWS48 d : all) if (text.isEmpty() || d.toString().contains(text)) out.add(d);
                    FilterResults r = new FilterResults();
                    r.values = out;
                    r.count = out.size();
                    return r;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    shown = (List<CWS48>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}

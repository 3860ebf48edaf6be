/*
 * Adapts three parallel string lists (date, clinic type and price) to invoice list rows. The row
 * count comes from the date list, so the other two must be at least as long. Rows use the view
 * holder pattern: each inflated row stores its three TextViews in its tag, and recycled rows reuse
 * them instead of calling findViewById again.
 */
package tw.org.renmevik.phonereg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The lists are held by reference, so rows show whatever the lists contain when they are drawn.
 */
public class InvoiceQueryListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> aryLstDate;
    private ArrayList<String> aryClinicType;
    private ArrayList<String> aryLstPrice;

    static class ViewHolder{
        TextView txvDate, txvClinicType, txvPrice;
    }

    public InvoiceQueryListAdapter(Context c, ArrayList<String> aryLstDate, ArrayList<String> aryClinicType, ArrayList<String> aryLstPrice){
        this.context = c;
        this.aryLstDate = aryLstDate;
        this.aryClinicType = aryClinicType;
        this.aryLstPrice = aryLstPrice;
    }

    @Override
    public int getCount() {
        // Only the date list sets the count, and getView indexes the other lists at each position.
        return aryLstDate.size();
    }

    @Override
    public Object getItem(int position) {
        return aryLstDate.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id; the caller maps a position to invoice ids through its own
        // parallel lists.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        // A null convertView means a new row to inflate; otherwise the recycled row's tag already
        // holds its ViewHolder.
        if (convertView == null){
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.layout_list_view_row_items_invoice_query, parent, false);

            viewHolder.txvDate = (TextView) view.findViewById(R.id.txvDate);
            viewHolder.txvClinicType = (TextView) view.findViewById(R.id.txvClinicType);
            viewHolder.txvPrice = (TextView) view.findViewById(R.id.txvPrice);

            view.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        viewHolder.txvDate.setText(aryLstDate.get(position));
        viewHolder.txvClinicType.setText(aryClinicType.get(position));
        // The price is followed by the fixed label "明細", e.g. "320 明細".
        viewHolder.txvPrice.setText(aryLstPrice.get(position) +" 明細");

        return view;



    }
}

/*
 * Turns three string lists aligned by index (date, clinic type and price) into list rows, one row
 * per index. The row count comes from the date list, so the other two lists must be at least as
 * long. Rows are recycled through a ViewHolder tag, so each row view is inflated and searched
 * once.
 */
package tw.org.renmevik.phonereg.M28_Invoice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tw.org.renmevik.phonereg.R;

public class InvoiceQueryListAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<String> aryLstDate;
    private ArrayList<String> aryClinicType;
    private ArrayList<String> aryLstPrice;

    /**
     * Keeps references to the caller's lists rather than copies.
     */
    public InvoiceQueryListAdapter(Context context, ArrayList<String> aryLstDate, ArrayList<String> aryClinicType, ArrayList<String> aryLstPrice) {
        this.context = context;
        this.aryLstDate = aryLstDate;
        this.aryClinicType = aryClinicType;
        this.aryLstPrice = aryLstPrice;
    }

    @Override
    public int getCount() {
        return aryLstDate.size();
    }

    @Override
    public Object getItem(int position) {
        // The item for a position is its date string, and the ID is just the position.
        return aryLstDate.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout and caches its three text views in its tag, and a recycled
        // row reuses them.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.layout_list_view_row_items_invoice_query, parent, false);

            holder.txvDate = convertView.findViewById(R.id.txvDate);
            holder.txvClinicType = convertView.findViewById(R.id.txvClinicType);
            holder.txvPrice = convertView.findViewById(R.id.txvPrice);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txvDate.setText(aryLstDate.get(position));
        holder.txvClinicType.setText(aryClinicType.get(position));
        // The price gets a " 明細" suffix; for example, "120" shows as "120 明細".
        holder.txvPrice.setText(aryLstPrice.get(position) + " 明細");

        return convertView;
    }

    static class ViewHolder {
        TextView txvDate;
        TextView txvClinicType;
        TextView txvPrice;
    }
}

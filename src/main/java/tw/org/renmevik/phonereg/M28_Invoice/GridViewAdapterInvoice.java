/*
 * Grid adapter that shows each string of the given list as a CheckedTextView inflated from
 * gridview_invoice_items. Recycled cells are reused through a view holder kept in each cell's tag.
 * The list is held as passed, so its size and order define the grid's positions.
 */
package tw.org.renmevik.phonereg.M28_Invoice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

import tw.org.renmevik.phonereg.R;

public class GridViewAdapterInvoice extends BaseAdapter {
    private Context context; // 界面
    private ArrayList<String> arrayListName; // 名稱集合

    // 建構式
    public GridViewAdapterInvoice(Context context, ArrayList<String> arrayListName) {
        this.context = context;
        this.arrayListName = arrayListName;
    }

    // 回傳名稱數量
    @Override
    public int getCount() {
        return arrayListName.size();
    }

    // 回傳名稱集合中的某一個名稱
    @Override
    public Object getItem(int i) {
        return arrayListName.get(i);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the looked-up text view so recycled cells skip findViewById.
     */
    static class ViewHolder {
        CheckedTextView chkTxvName;
    }

    // 回傳個別Item的 view。
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Only a fresh cell is inflated and tagged. A recycled cell reuses its holder and just
        // gets new text; its checked mark is not touched here.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_invoice_items, parent, false);

            holder.chkTxvName = (CheckedTextView) convertView.findViewById(R.id.chkTxvName);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.chkTxvName.setText(arrayListName.get(position));

        return convertView;
    }
}

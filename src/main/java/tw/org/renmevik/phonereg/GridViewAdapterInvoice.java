/*
 * Adapter that shows each string in a list as one CheckedTextView cell in a grid. It reuses
 * recycled cells through a holder stored in each view's tag.
 */
package tw.org.renmevik.phonereg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

public class GridViewAdapterInvoice extends BaseAdapter {

	private ArrayList<String> arrayListName;
	private Context context;

	public GridViewAdapterInvoice(Context con, ArrayList<String> list) {
		this.context = con;
		this.arrayListName = list;
	}
	@Override
	public int getCount() {
		return arrayListName.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayListName.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the stable ID, since the list has no other key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		// Only new cells are inflated and looked up; a recycled cell gets its holder back from the
		// tag and only its text is reset.
		if (convertView == null) {
			holder = new ViewHolder();
			vi = LayoutInflater.from(context).inflate(R.layout.gridview_invoice_items, parent, false);
			holder.chkTxvName = (CheckedTextView)vi.findViewById(R.id.chkTxvName);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		String myName = arrayListName.get(position);
		holder.chkTxvName.setText(myName);

		return vi;
	}

	/**
	 * Caches the text view so findViewById runs once per inflated cell.
	 */
	static class ViewHolder {
		CheckedTextView chkTxvName;
	}
}

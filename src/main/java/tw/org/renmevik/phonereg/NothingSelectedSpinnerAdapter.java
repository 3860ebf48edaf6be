/*
 * Lets a spinner show a prompt before anything is picked by shifting every position by EXTRA.
 * Position 0 gives the prompt layout in the closed spinner, an empty placeholder in the drop-down,
 * a null item and a disabled row. Every other position goes to the wrapped adapter at position
 * minus one. Data-change observers are registered on the wrapped adapter, so its notifications
 * reach the spinner directly.
 */
package tw.org.renmevik.phonereg;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

/**
 * Wraps a spinner's adapter and puts a prompt row (the given layout) at position 0, shown while
 * nothing is chosen; the wrapped items follow from position 1, so a caller subtracts one.
 */
public class NothingSelectedSpinnerAdapter implements SpinnerAdapter, ListAdapter {

    /**
     * The single prompt slot; every forwarded position is shifted back by this amount.
     */
    protected static final int EXTRA = 1;
    protected final SpinnerAdapter adapter;
    protected final Context context;
    protected final int nothingSelectedLayout;
    protected final LayoutInflater layoutInflater;

    public NothingSelectedSpinnerAdapter(SpinnerAdapter spinnerAdapter, int nothingSelectedLayout, Context context) {
        this.adapter = spinnerAdapter;
        this.context = context;
        this.nothingSelectedLayout = nothingSelectedLayout;
        // The inflater is taken once from context and reused for every prompt row.
        this.layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // A new prompt view is inflated on each call, not attached to parent.
            return layoutInflater.inflate(nothingSelectedLayout, parent, false);
        }
        // the prompt row is never recycled into a wrapped row
        return adapter.getView(position - EXTRA, null, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // the prompt is not offered in the list
            return new View(context);
        }
        return adapter.getDropDownView(position - EXTRA, null, parent);
    }

    @Override
    public int getCount() {
        int count = adapter.getCount();
        // An empty wrapped adapter gives zero rows, so the prompt disappears too; with 3 wrapped
        // items the count is 4, and position 2 maps to wrapped item 1.
        return count == 0 ? 0 : count + EXTRA;
    }

    @Override
    public Object getItem(int position) {
        // The prompt has no item, so a caller reading the selection at position 0 gets null.
        return position == 0 ? null : adapter.getItem(position - EXTRA);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Position 0 gets 0 - EXTRA = -1 rather than an id from the wrapped adapter.
        return position >= EXTRA ? adapter.getItemId(position - EXTRA) : position - EXTRA;
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Together with areAllItemsEnabled returning false, this keeps the prompt row from being
        // chosen.
        return position != 0;
    }
}

/*
 * Backs an autocomplete drop-down of family entries, showing each as an ID number plus a name with
 * the ID appended in smaller gray text. getFilter lazily creates a single ArrayFilter. On its
 * first run, that filter copies the displayed list into mUnfilteredData, and every later run
 * filters from that copy. A run returns either the whole copy or the entries whose ID or name
 * contains the typed text, ignoring case. publishResults then swaps mList for the result and
 * notifies the view, so mList and the copy are shared state between the adapter and its filter.
 */
package tw.org.renmevik.phonereg.util.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.dataclass.CFamilyInfo;

public class FamilyCompleteAdapter extends BaseAdapter implements Filterable {

    /**
     * The list currently displayed; publishResults replaces it with filter results, so it may not
     * be the list passed to the constructor.
     */
    private List<CFamilyInfo> mList;
    private Context context;

    public FamilyCompleteAdapter(List<CFamilyInfo> list, Context context) {
        this.mList = list;
        this.context = context;
    }

    /**
     * Only the displayed list changes here; once a filter has run, later filtering still starts
     * from the copy taken then, not from this list.
     */
    public void resetData(List<CFamilyInfo> list) {
        this.mList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        // Each call adds another attach listener whose callbacks only log empty strings, then lets
        // BaseAdapter build the row, which ends in getView.
        convertView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                CCommonAPI.DLog("", "");
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                CCommonAPI.DLog("", "");
            }
        });

        return super.getDropDownView(position, convertView, parent);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the drop-down shows no rows.
        if (mList == null)
            return 0;
        else
            return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so it changes whenever filtering reorders or removes
        // entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated once and their TextViews cached in the tag, so recycled rows skip
        // findViewById.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.auto_complete_textview_layout, null);

            holder = new ViewHolder();

            holder.title = convertView.findViewById(R.id.title);
            holder.act_id = convertView.findViewById(R.id.act_id);
            holder.act_name = convertView.findViewById(R.id.act_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // The title row header shows only above the first entry, acting as one heading for the
        // list.
        if (position == 0) {
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }
        CFamilyInfo mData = mList.get(position);

        holder.act_id.setText(mData.idNumber);
        // For name "Amy" and ID "A123", the text is "Amy(A123)", and both spans run from index 3
        // to 9, so "(A123)" is gray and drawn at 80% size.
        if (mData.name != null && !mData.name.equals("")) {
            StringBuilder buffer = new StringBuilder();
            buffer.append(mData.name).append("(").append(mData.idNumber).append(")");
            SpannableString spannableString = new SpannableString(buffer);
            spannableString.setSpan(new ForegroundColorSpan (Color.GRAY), mData.name.length(), buffer.length(), 0);
            spannableString.setSpan(new RelativeSizeSpan(0.8f), mData.name.length(),buffer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.act_name.setText(spannableString);
        } else {
            // With no name, the ID alone is shown, unstyled.
            holder.act_name.setText(mData.idNumber);
        }

        return convertView;
    }

    static class ViewHolder {
        public TextView title;
        public TextView act_id;
        public TextView act_name;
    }

    // Filter
    private ArrayFilter mFilter;
    /**
     * Copy of mList taken on the first filtering run; every later run searches this copy.
     */
    private ArrayList<CFamilyInfo> mUnfilteredData;

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }

    /**
     * Defaults to true, so filtering returns every entry whatever is typed until
     * getIsShowAllFlag(false) is called.
     */
    private boolean isShowAll = true;
    private boolean isShowing = false;

    public void getIsShowAllFlag (boolean flag) {
        isShowAll = flag;
    }

    private class ArrayFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            // The copy keeps the full set available after publishResults replaces mList with a
            // shorter filtered list.
            if (mUnfilteredData == null) {
                mUnfilteredData = new ArrayList<CFamilyInfo>(mList);
            }
            if (prefix == null || prefix.length() == 0 || isShowAll) {
                ArrayList<CFamilyInfo> list = mUnfilteredData;
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString();

                final ArrayList<CFamilyInfo> unfilteredValues = mUnfilteredData;
                int count = unfilteredValues.size();
                final ArrayList<CFamilyInfo> newValues = new ArrayList<CFamilyInfo>(count);

                for (int i = 0; i < count; i++) {
                    CFamilyInfo value = unfilteredValues.get(i);
                    if (value != null) {
                        if (value.idNumber != null) {
                            // The ID is tested first, and the continue stops an entry matching on
                            // both ID and name from being added twice; typing "a1" matches ID
                            // "A123".
                            if (value.idNumber.toLowerCase().contains(prefixString.toLowerCase())) {
                                newValues.add(value);
                                continue;
                            }
                        }

                        if (value.name != null) {
                            if (value.name.toLowerCase().contains(prefixString.toLowerCase())) {
                                newValues.add(value);
                            }
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // If the count is zero, notifyDataSetInvalidated is sent instead of
            // notifyDataSetChanged.
            mList = (List<CFamilyInfo>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}

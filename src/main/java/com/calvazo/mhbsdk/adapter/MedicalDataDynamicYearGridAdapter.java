/*
 * Supplies grid cells for a list of DataYearMonth entries. Each cell shows getYearMonth() and is
 * styled as selected or unselected according to getCheck(). The adapter keeps the caller's list
 * reference and reads it again on every getView, so changes the caller makes to the entries appear
 * on the next redraw. A cell click is passed to the optional listener with its position, and the
 * adapter then calls notifyDataSetChanged so that any check flags the listener changed are
 * repainted.
 */
package com.calvazo.mhbsdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvazo.mhbsdk.R;
import com.calvazo.mhbsdk.domain.DataYearMonth;

import java.util.List;

public class MedicalDataDynamicYearGridAdapter extends BaseAdapter{

    /**
     * Receives the tapped cell's layout and its list position.
     */
    public interface OnItemClickListener{
        void onItemContentClick(View v, int position);
    }

    private OnItemClickListener onItemClickListener;
    private LayoutInflater layoutInflater;
    private Activity activity;
    private List<DataYearMonth> cateList;

    public MedicalDataDynamicYearGridAdapter(Activity activity, List<DataYearMonth> cateList) {
        this.activity = activity;
        this.cateList = cateList;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        // A null list produces an empty grid rather than an exception.
        return (cateList == null)?0 :cateList.size();
    }

    @Override
    public Object getItem(int position) {
        return cateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        layoutInflater = LayoutInflater.from(activity);
        ViewHolder holder = null;
        // A new cell is inflated once and its child views are cached in a ViewHolder stored as the
        // tag. A recycled cell gets its holder back from the tag and skips the findViewById
        // lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.medical_data_dynamic_grid_item, null);
            holder = new ViewHolder();
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.nhisdk_data_dynamic_grid_item_layout);
            holder.gridItemTxt = (TextView) convertView.findViewById(R.id.nhisdk_data_dynamic_grid_item_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (cateList != null && cateList.size() > 0) {
            // Style and text are set on every bind because a recycled cell still shows the
            // previous item's state.
            changeGridItemTxtState(holder.gridItemTxt, cateList.get(position).getCheck());
            holder.gridItemTxt.setText(cateList.get(position).getYearMonth());
            // The anonymous listener needs a final reference, and holder itself is reassigned
            // above, so it is copied into this final local.
            final ViewHolder viewHolder = holder;
            // The click listener is replaced on each bind so that a recycled cell reports its
            // current position, not the one it had before.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemContentClick(viewHolder.itemLayout, position);
                    }
                    // Runs after the listener so its changes are redrawn; for example, if the
                    // listener sets position 2's check to true, the refresh repaints cell 2 with
                    // the checked background and white text.
                    notifyDataSetChanged();
                }
            });
        } else {
            holder.gridItemTxt.setText("");
        }
        return convertView;
    }

    /**
     * A checked cell gets the check background and white text; an unchecked cell gets the plain
     * background and dark gray text.
     */
    private void changeGridItemTxtState(TextView childView, boolean isCheck) {
        if (isCheck) {
            childView.setBackgroundResource(R.drawable.nhisdk_medical_dynamin_grid_check_bg);
            childView.setTextColor(activity.getResources().getColor(android.R.color.white));
        } else {
            childView.setBackgroundResource(R.drawable.nhisdk_data_production_all_check_bg);
            childView.setTextColor(activity.getResources().getColor(android.R.color.darker_gray));
        }
    }

    /**
     * Static, so each holder keeps no reference to the adapter instance.
     */
    static class ViewHolder {
        private RelativeLayout itemLayout;
        private TextView gridItemTxt;
    }
}

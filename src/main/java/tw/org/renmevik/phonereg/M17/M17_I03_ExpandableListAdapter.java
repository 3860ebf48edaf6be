/*
 * Feeds a two-level list of departments to an ExpandableListView: each inner list is one group,
 * and its CDeptInfo entries are that group's children. A group row shows its first entry's
 * GroupName, plus an arrow image picked by whether the group is expanded; a child row shows the
 * entry's DeptNameCHT. Rows are recycled, with their view lookups cached in holder objects kept as
 * view tags.
 */
package tw.org.renmevik.phonereg.M17;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.dataclass.Common.CDeptInfo;

public class M17_I03_ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * May be null. The count and getGroup/getChild methods then return 0 or null, but getGroupView
     * and getChildView index it without a check.
     */
    private List<List<CDeptInfo>> data;

    public M17_I03_ExpandableListAdapter(Context context, List<List<CDeptInfo>> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Returns the whole backing list. M17_I03_F_Dept checks it for null to decide whether to load
     * department data.
     */
    public Object getItem() {
        return data;
    }

    @Override
    public int getGroupCount() {
        if (data != null) {
            return data.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (data != null) {
            return data.get(groupPosition).size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (data != null) {
            return data.get(groupPosition);
        } else {
            return null;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (data != null) {
            return data.get(groupPosition).get(childPosition);
        } else {
            return null;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, and hasStableIds returns false, so the list does not rely on ids
        // surviving data changes. Child ids repeat across groups: the first child of every group
        // gets 0.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        // The layout is inflated only when no recycled view is given. A recycled view brings its
        // holder back through getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_menu_group, null);
            holder = new GroupHolder();
            holder.tv = (TextView) convertView.findViewById(R.id.tv_group);
            holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // The label comes from the group's first entry, so every group must contain at least one
        // CDeptInfo, or get(0) throws.
        holder.tv.setText(data.get(groupPosition).get(0).GroupName);
        // The arrow image follows isExpanded, so it changes each time the list redraws the group
        // after a toggle.
        if (isExpanded) {
            holder.arrow.setImageResource(R.drawable.group_select);
        } else {
            holder.arrow.setImageResource(R.drawable.group_notselect);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_menu_child, null);
            holder = new ChildHolder();
            holder.tv = (TextView) convertView.findViewById(R.id.tv_child);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        holder.tv.setText(data.get(groupPosition).get(childPosition).DeptNameCHT);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so child clicks reach any click listener on the list.
        return true;
    }

    /**
     * Caches the group row's text and arrow views so findViewById runs only once per inflated row.
     */
    class GroupHolder {
        public TextView tv;
        public ImageView arrow;
    }

    class ChildHolder {
        public TextView tv;
    }
}

/*
 * Feeds a list two fixed rows from string resources; a position indexes ACTIONS directly, so the
 * row order is the array order.
 */
package tw.org.renmevik.phonereg.M16;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import tw.org.renmevik.phonereg.R;

/**
 * The upload tool's two actions: row 0 take photos with the camera, row 1 choose photos in the album.
 */
public class F_F16_Action_Adapter extends BaseAdapter {
    /**
     * The order is part of the contract: whoever handles clicks by position reads 0 as the camera
     * and 1 as the album.
     */
    private static final int[] ACTIONS = {R.string.Upload_Action_Camera, R.string.Upload_Action_Album};
    private final Context context;

    public F_F16_Action_Adapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return ACTIONS.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the resolved text, while getItemId returns only the position.
        return context.getString(ACTIONS[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so only the text is set again.
        if (convertView == null) convertView = LayoutInflater.from(context).inflate(R.layout.m16_row_action, parent, false);
        ((TextView) convertView.findViewById(R.id.txt_m16_action)).setText(ACTIONS[position]);
        return convertView;
    }
}

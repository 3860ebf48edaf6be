/*
 * Feeds menu functions to a drag-and-drop reorderable list from the draglistview library, and each
 * row shows one function's name. Each item is a pair whose first value is the id the library uses
 * to follow that item while rows move. The row layout, the grab handle view and whether dragging
 * starts on a long press are fixed at construction, and every view holder reads them.
 */
package tw.org.renmevik.phonereg.M999_MainMenu.DataClass;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

import tw.org.renmevik.phonereg.R;

public class CReOrder_Function_Adapter extends DragItemAdapter<Pair<Long, CFunctions>, CReOrder_Function_Adapter.ViewHolder> {

    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;

    public CReOrder_Function_Adapter(ArrayList<Pair<Long, CFunctions>> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        // Hands the list to the base adapter; binding and ids below read it back through the base
        // class's mItemList.
        setItemList(list);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Keeps the base class's own per-row binding before the name text is set.
        super.onBindViewHolder(holder, position);
        String text =  mItemList.get(position).second.function_name;
        holder.txtFunctionName.setText(text);
    }

    @Override
    public long getUniqueItemId(int position) {
        // Ids must be unique across the list, since the library tells items apart by this value
        // while one is being dragged.
        return mItemList.get(position).first;
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        TextView txtFunctionName;
        ImageView iv_functions;

        ViewHolder(final View itemView) {
            // The grab handle id and the long-press flag tell the base holder which view starts a
            // drag and how it starts.
            super(itemView, mGrabHandleId, mDragOnLongPress);
            txtFunctionName = (TextView) itemView.findViewById(R.id.txt_m999i02_row_function_name);
        }

        @Override
        public void onItemClicked(View view) {
            Toast.makeText(view.getContext(), "Item clicked", Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean onItemLongClicked(View view) {
            Toast.makeText(view.getContext(), "Item long clicked", Toast.LENGTH_SHORT).show();
            return true;
        }
    }
}

/*
 * A BaseAdapter that presents the whole nine-cell menu as a single row. getView inflates one
 * parent layout and sizes it from mSize. It then finds the nine cells by the ids in items and
 * fills each cell's icon and label from mData at the same index. A ViewHolder stored as the view's
 * tag lets a reused view skip the lookups.
 */
package tw.org.renmevik.phonereg;

import android.content.Context;
import androidx.percentlayout.widget.PercentRelativeLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import tw.org.renmevik.phonereg.dataclass.Data_Menu;
import tw.org.renmevik.phonereg.util.view.SingleLineTextView2;

public class Menu_Adapter extends BaseAdapter{

    private Context mContext;
    private List<Data_Menu> mData;
    private int[] mSize ;
    private LayoutInflater myInflater;

    /**
     * Nine cell ids; getView reads mData at each index, so mData must hold at least nine entries.
     */
    int[] items = {R.id.item_01,R.id.item_02,R.id.item_03,R.id.item_04,R.id.item_05,R.id.item_06,R.id.item_07,R.id.item_08,R.id.item_09};


    /**
     * screenHeight holds the width at index 0 and the height at index 1.
     */
    public Menu_Adapter(Context c, List<Data_Menu> mData, int[] screenHeight) {
        super();
        this.mContext = c;
        this.mData = mData;
        this.mSize = screenHeight;
    }

    @Override
    public int getCount() {
        // One row whenever data is present, even an empty list. Zero rows when mData is null.
        return mData != null?1:0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int postion, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        myInflater = LayoutInflater.from(mContext);
        if (convertView == null) {
            convertView = myInflater.inflate(R.layout.layout_menu_item_parent, null);
            holder = new ViewHolder();

            holder.percentRelativeLayout = (PercentRelativeLayout) convertView.findViewById(R.id.menu_screen);
            // If mSize is null or shorter than two, the exception is swallowed and the layout
            // keeps its inflated size.
            try{
                AbsListView.LayoutParams p = new AbsListView.LayoutParams(mSize[0], mSize[1]);
                holder.percentRelativeLayout.setLayoutParams(p);
            }catch (Exception e){

            }
            for (int i=0;i<items.length;i++){
                holder.layouts[i] = (PercentRelativeLayout) convertView.findViewById(items[i]);
            }

            convertView.setTag(holder);
        } else {
            // A reused view keeps the cells found when it was created; only their contents are
            // refreshed below.
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder.layouts != null){
            for (int i=0;i<holder.layouts.length;i++){
                // image and textView are overwritten on each pass, so after the loop they refer to
                // the last cell.
                holder.image = (ImageView) holder.layouts[i].findViewById(R.id.menu_icon);
                holder.textView = (SingleLineTextView2) holder.layouts[i].findViewById(R.id.text_function_name);
                holder.image.setImageResource(mData.get(i).iconID);
                // Tagging each icon with its index lets a click handler tell which of the nine
                // cells was touched.
                holder.image.setTag(i);
                holder.textView.setText(mData.get(i).funcationName);
            }
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // The single row is not selectable as a list item, so taps go only to the views inside it.
        return false;
    }

    public final class ViewHolder {
        PercentRelativeLayout percentRelativeLayout;
        /**
         * Sized from items, so the holder always has one slot per cell id.
         */
        PercentRelativeLayout[] layouts = new PercentRelativeLayout[items.length];
        ImageView image;
        SingleLineTextView2 textView;
    }
}

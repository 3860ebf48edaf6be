/*
 * Adapts a list of CIdTypes for an AdapterView, showing each entry's id_type_name in a row
 * inflated from common_spinner_id_types. The list is held by reference rather than copied, so
 * getCount reflects its current size. getView builds a new row view on each call instead of
 * reusing convertView, which is why the ViewHolder lint warning is suppressed.
 */
package tw.org.renmevik.phonereg._common_ys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import tw.org.renmevik.phonereg.R;

public class CAdapterIdTypes extends BaseAdapter {
    //宣告變數
    Context context;
    ArrayList<CIdTypes> al_id_types;
    LayoutInflater inflter;

    public CAdapterIdTypes(Context applicationContext, ArrayList<CIdTypes> id_types) {
        this.context = applicationContext;
        this.al_id_types = id_types;
        inflter = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        // Read from the shared list on each call, so changes the caller makes to it are counted.
        return al_id_types.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View v = inflter.inflate(R.layout.common_spinner_id_types, null);

        TextView txt_sp_id_type_name = (TextView) v.findViewById(R.id.txt_sp_id_type_name);
        // Only the name is shown; an index outside the list throws IndexOutOfBoundsException.
        txt_sp_id_type_name.setText(al_id_types.get(i).id_type_name);

        return v;
    }
}

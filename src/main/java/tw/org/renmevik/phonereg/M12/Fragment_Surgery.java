/*
 * Reads the host's loaded rows when the view is built and maps date, place and description into a
 * three-column list, so the fragment shows whatever the host held at that moment.
 */
package tw.org.renmevik.phonereg.M12;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.dataclass.CGetOprSrce;

/**
 * 手術排程清單: shows the WS46 rows (date, place, surgery) that the host M12_I02_Surgery_List has
 * loaded into myList.
 */
public class Fragment_Surgery extends Fragment {

	public static Fragment_Surgery newInstance() {
		return new Fragment_Surgery();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.m12_fragment_surgery, container, false);
		ListView listView = (ListView) view.findViewById(R.id.lst_m12_surgery);

		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		// With a different host or a null myList, the adapter gets no rows and the list stays
		// empty.
		if (getActivity() instanceof M12_I02_Surgery_List && ((M12_I02_Surgery_List) getActivity()).myList != null) {
			for (CGetOprSrce item : ((M12_I02_Surgery_List) getActivity()).myList) {
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("Operdat", item.Operdat);
				row.put("Loc", item.Loc);
				row.put("Xdesc", item.Xdesc);
				rows.add(row);
			}
		}
		// The three keys map by position to the date, place and description views.
		listView.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.m12_fragment_surgery_item,
				new String[]{"Operdat", "Loc", "Xdesc"},
				new int[]{R.id.txt_m12_surgery_date, R.id.txt_m12_surgery_loc, R.id.txt_m12_surgery_desc}));
		return view;
	}
}

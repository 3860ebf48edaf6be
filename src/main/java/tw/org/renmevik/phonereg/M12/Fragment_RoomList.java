/*
 * Picks one of two host lists by the mode argument, sets the title to match, and shows each row's
 * Cnm and Ptflow, or the empty text when there are no rows.
 */
package tw.org.renmevik.phonereg.M12;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tw.org.renmevik.phonereg.M12.BaseClass.CGetOprPtdynamic;
import tw.org.renmevik.phonereg.R;

/**
 * 手術進度清單: the rows (name, progress) of the host M12_I03_Operation. Mode 1 shows the patient's
 * query result (oprData, WS45), mode 2 the chosen room's list (oprDataList, WS45R). The host pops it
 * off the back stack.
 */
public class Fragment_RoomList extends Fragment {
	private static final String Mode = "mode";

	public static Fragment_RoomList newInstance(int mode) {
		Bundle bdl = new Bundle();
		bdl.putInt(Mode, mode);
		Fragment_RoomList fragment = new Fragment_RoomList();
		fragment.setArguments(bdl);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without arguments the mode is 1, the query result.
		int mode = getArguments() != null ? getArguments().getInt(Mode) : 1;
		View view = inflater.inflate(R.layout.m12_fragment_room_list, container, false);
		ListView lstRows = (ListView) view.findViewById(R.id.lst_m12_room_list);
		TextView txtEmpty = (TextView) view.findViewById(R.id.txt_m12_room_list_empty);
		((TextView) view.findViewById(R.id.txt_m12_room_list_title))
				.setText(mode == 2 ? R.string.Operation_RoomListTitle : R.string.Operation_QueryResultTitle);

		List<CGetOprPtdynamic> data = null;
		// With any other host activity, data stays null, so the list is hidden and the empty text
		// is shown.
		if (getActivity() instanceof M12_I03_Operation) {
			M12_I03_Operation host = (M12_I03_Operation) getActivity();
			// Only mode 2 reads oprDataList; any other value, such as 0 or 3, reads oprData.
			data = mode == 2 ? host.oprDataList : host.oprData;
		}
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		if (data != null) {
			for (CGetOprPtdynamic item : data) {
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("Cnm", item.Cnm);
				row.put("Ptflow", item.Ptflow);
				rows.add(row);
			}
		}
		// The keys map to the view IDs by position: Cnm fills the name view and Ptflow the
		// progress view.
		lstRows.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.m12_fragment_room_list_item,
				new String[]{"Cnm", "Ptflow"},
				new int[]{R.id.txt_m12_room_list_cnm, R.id.txt_m12_room_list_ptflow}));
		// Exactly one of the list and the empty text is visible.
		lstRows.setVisibility(rows.size() > 0 ? View.VISIBLE : View.GONE);
		txtEmpty.setVisibility(rows.size() > 0 ? View.GONE : View.VISIBLE);
		return view;
	}
}

/*
 * Copies the host's room list into list rows by name and keeps a matching list of rooms, so a
 * tapped position can be turned back into that room's ID.
 */
package tw.org.renmevik.phonereg.M12;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import tw.org.renmevik.phonereg.M12.BaseClass.CGetOpRoomList;
import tw.org.renmevik.phonereg.R;

/**
 * 手術房現況查詢: lists the operating rooms (WS47) the host M12_I03_Operation holds in roomList.
 * Tapping a room asks the host for that room's surgeries (getWS45R with its opRoomId).
 */
public class Fragment_Room extends Fragment {

	/**
	 * This list is kept index for index with the adapter rows; a position in the list view is also
	 * an index here.
	 */
	private final ArrayList<CGetOpRoomList> rooms = new ArrayList<CGetOpRoomList>();

	public static Fragment_Room newInstance() {
		return new Fragment_Room();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.m12_fragment_room, container, false);
		ListView lstRoom = (ListView) view.findViewById(R.id.lst_m12_room);
		TextView txtEmpty = (TextView) view.findViewById(R.id.txt_m12_room_empty);

		// onCreateView runs again whenever the view is rebuilt, for example on return from the
		// back stack, so old entries are dropped first.
		rooms.clear();
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		if (getActivity() instanceof M12_I03_Operation && ((M12_I03_Operation) getActivity()).roomList != null) {
			for (CGetOpRoomList room : ((M12_I03_Operation) getActivity()).roomList) {
				// A null room goes into neither list, which keeps the two lists aligned.
				if (room == null) {
					continue;
				}
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("opRoomNm", room.opRoomNm);
				rows.add(row);
				rooms.add(room);
			}
		}
		lstRoom.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.list_items,
				new String[]{"opRoomNm"}, new int[]{R.id.txtListItem}));
		lstRoom.setVisibility(rows.size() > 0 ? View.VISIBLE : View.GONE);
		txtEmpty.setVisibility(rows.size() > 0 ? View.GONE : View.VISIBLE);

		lstRoom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// The tapped position picks the room at the same index, and its opRoomId goes to the
			// host.
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				((M12_I03_Operation) getActivity()).getWS45R(rooms.get(position).opRoomId);
			}
		});
		return view;
	}
}

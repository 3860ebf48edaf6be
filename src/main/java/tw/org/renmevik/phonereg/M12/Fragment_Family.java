package tw.org.renmevik.phonereg.M12;

import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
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

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.util.CustomListener;
import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;

/**
 * 家庭成員清單: lists the family members saved on the device. Tapping one hands the member to the
 * host activity (a CustomListener) through onQueryListener(id, idType, birthday, callback), the same
 * call Fragment_Query makes: idType is the service code from idTypes_id, and for the patient-number
 * type the id is the patient number.
 */
public class Fragment_Family extends Fragment {
	private static final String ShowFooter = "isShowFooter";
	private static final String Type = "type";

	private boolean isShowFooter;
	/**
	 * The caller's list type: M12_I03 and M13 pass 0, Util_Query_Activity 1.
	 */
	private int type;
	private CustomListener mListener;	//自定義interface
	private ListView lstFamily;
	private TextView txtNoFamily;
	private ArrayList<HashMap<String, String>> myList;

	public static Fragment_Family newInstance(boolean isShowFooter, int type) {
		Bundle bdl = new Bundle();
		bdl.putBoolean(ShowFooter, isShowFooter);
		bdl.putInt(Type, type);
		Fragment_Family fragment = new Fragment_Family();
		fragment.setArguments(bdl);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof CustomListener) {
			mListener = (CustomListener) activity;
		} else {
			CCommonAPI.DLog("tag", "must implemenet CustomListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			isShowFooter = getArguments().getBoolean(ShowFooter);
			type = getArguments().getInt(Type);
		}
		View view = inflater.inflate(R.layout.m12_fragment_family, container, false);
		lstFamily = (ListView) view.findViewById(R.id.lst_m12_family);
		txtNoFamily = (TextView) view.findViewById(R.id.txt_m12_family_empty);
		view.findViewById(R.id.txt_m12_family_footer).setVisibility(isShowFooter ? View.VISIBLE : View.GONE);

		lstFamily.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectFamily(position);
			}
		});
		loadFamily();
		return view;
	}

	/**
	 * Reads the Family table again and rebuilds the list. A nameless member, or one named with
	 * the first-registration label, shows that label and the first five characters of the ID.
	 */
	private void loadFamily() {
		myList = new ArrayList<HashMap<String, String>>();
		Cursor cursor = DataBaseHelper.getMyFamilyAllData(getActivity());
		if (cursor != null && cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				HashMap<String, String> item = new HashMap<String, String>();
				String idType = cursor.getString(cursor.getColumnIndexOrThrow(FamilyTableColumn.IDTYPE.getName()));
				String idNumber;
				// 類別 0 以病歷號碼識別，其餘以證號識別
				if ("0".equals(idType)) {
					idNumber = cursor.getString(cursor.getColumnIndexOrThrow(FamilyTableColumn.PATIENT_NUMBER.getName()));
				} else {
					idNumber = cursor.getString(cursor.getColumnIndexOrThrow(FamilyTableColumn.ID.getName()));
				}
				String name = cursor.getString(cursor.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName()));
				item.put("IDTYPE", idType);
				item.put("IDNUMBER", idNumber);
				item.put("BIRTHDAY", cursor.getString(cursor.getColumnIndexOrThrow(FamilyTableColumn.BIRTHDAY.getName())));
				if (name == null || name.equals("") || name.equals(getString(R.string.FirstTimeReg))) {
					item.put("NAME_DISPLAY", getString(R.string.FirstTimeReg) + idNumber.substring(0, Math.min(5, idNumber.length())) + "...");
				} else {
					item.put("NAME_DISPLAY", name);
				}
				myList.add(item);
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}

		SimpleAdapter adapter = new SimpleAdapter(getActivity(), myList, R.layout.list_items,
				new String[]{"NAME_DISPLAY"}, new int[]{R.id.txtListItem});
		lstFamily.setAdapter(adapter);
		lstFamily.setVisibility(myList.size() > 0 ? View.VISIBLE : View.GONE);
		txtNoFamily.setVisibility(myList.size() > 0 ? View.GONE : View.VISIBLE);
	}

	private void selectFamily(int position) {
		HashMap<String, String> item = myList.get(position);
		// The stored IDTYPE is the position in the idTypes list; idTypes_id gives its service code.
		String[] idTypes_id = getResources().getStringArray(R.array.idTypes_id);
		String strIDType = idTypes_id[Integer.valueOf(item.get("IDTYPE"))];
		if (mListener != null) {
			mListener.onQueryListener(item.get("IDNUMBER"), strIDType, item.get("BIRTHDAY"), callbackListener);
		}
	}

	private Fragment_Query.QueryCallbackListener callbackListener = new Fragment_Query.QueryCallbackListener() {
		@Override
		public void onListener() {
			// 新增家人後重新整理清單
			if (isAdded()) {
				loadFamily();
			}
		}

		@Override
		public void goNextListener(Object data) {
			// 顯示下一頁 (e.g. the check-in detail F_M15) in the host's frame; back returns here.
			if (data instanceof Fragment && isAdded()) {
				getFragmentManager().beginTransaction()
						.replace(R.id.frame, (Fragment) data)
						.addToBackStack(null)
						.commitAllowingStateLoss();
			}
		}
	};
}

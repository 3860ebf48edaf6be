/*
 * Shows one lab item's history, read entirely from the launching intent. The header holds the
 * title plus the unit and reference lines filled through format strings. Below it is one list row
 * per [date, value, unit] triple, or the empty text when there are none. Nothing is fetched or
 * stored here.
 */
package tw.org.renmevik.phonereg.M11;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import tw.org.renmevik.phonereg.R;

/**
 * 檢驗值紀錄: the history of one lab item. Extras: hospitalID, hospitalName, itemName (title),
 * itemArrayList (rows of [date yyyy/MM/dd, value, unit]), unit and Reference (reference range).
 */
public class M11_I04_02_PhyMeaSure_Record extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m11_i04_02_phy_measure_record);

		// The screen needs extras to start, since the bundle is read directly.
		Bundle bundle = getIntent().getExtras();
		String itemName = bundle.getString("itemName");
		String unit = bundle.getString("unit");
		String reference = bundle.getString("Reference");
		@SuppressWarnings("unchecked")
		ArrayList<ArrayList<String>> itemArrayList = (ArrayList<ArrayList<String>>) bundle.getSerializable("itemArrayList");

		((TextView) findViewById(R.id.txt_m11i04_02_title)).setText(itemName);
		((TextView) findViewById(R.id.txt_m11i04_02_unit)).setText(getString(R.string.m11i04_02_unit, unit));
		((TextView) findViewById(R.id.txt_m11i04_02_reference)).setText(getString(R.string.m11i04_02_reference, reference));

		Button btnBack = (Button) findViewById(R.id.btn_m11i04_02_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		// A missing list leaves rows empty, so the empty view shows. Each inner list is read by
		// position and needs at least three entries.
		if (itemArrayList != null) {
			for (ArrayList<String> data : itemArrayList) {
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("date", data.get(0));
				row.put("value", data.get(1));
				row.put("unit", data.get(2));
				rows.add(row);
			}
		}
		ListView listView = (ListView) findViewById(R.id.lst_m11i04_02_record);
		listView.setEmptyView(findViewById(R.id.txt_m11i04_02_empty));
		// The keys date, value and unit map in order onto the three TextViews of the row layout.
		listView.setAdapter(new SimpleAdapter(this, rows, R.layout.m11_i04_02_phy_measure_record_item,
				new String[]{"date", "value", "unit"},
				new int[]{R.id.txt_m11i04_02_item_date, R.id.txt_m11i04_02_item_value, R.id.txt_m11i04_02_item_unit}));
	}
}

/*
 * Shows a titled list of links passed in by the starting intent and opens the tapped link through
 * CCommonAPI.openURLinChrome. onCreate hides the btn_boo button, reads the extras, then attaches
 * MyUrlAdapter, which renders each CURL's display text straight from the theURLs array.
 */
package tw.org.renmevik.phonereg.M999_MainMenu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CBaseActivity;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.dataclass.Common.CURL;

public class CM999I03_UrlList extends CBaseActivity {
	CURL[] theURLs;
	String strTitle = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		CCommonAPI.DLog("CStaticData", "start");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.static_data_list);
		Button btn = (Button) findViewById(R.id.btn_boo);
		btn.setVisibility(View.GONE);

		// Must run before the adapter is attached, since getCount and getView index theURLs
		// directly.
		getBundleData();
		MyUrlAdapter adapter = new MyUrlAdapter(this);
		ListView listview = (ListView) findViewById(R.id.lst_static_data);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// The list position maps straight onto the array index because the adapter shows
				// the elements in array order and the list has no header rows.
				String url = theURLs[index].url;
				CCommonAPI.openURLinChrome(CM999I03_UrlList.this, url);
			}
		});
		TextView txtTitle = (TextView) findViewById(R.id.txt_m03i16_title);
		txtTitle.setText(strTitle);

		Button btnBack = (Button) findViewById(R.id.btnFloorBack);
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});
	}

	@Override
	protected void getBundleData(){
		super.getBundleData();
		Bundle bundle = getIntent().getExtras();
		// The caller must supply a CURL array under "URLs"; without it theURLs stays null and the
		// adapter's getCount throws. A missing title falls back to an empty string.
		theURLs = (CURL[]) bundle.getSerializable("URLs");
		strTitle = bundle.getString("theTitle","");
	}

	private class MyUrlAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MyUrlAdapter(Context c) {
			mInflater = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return theURLs.length;
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			CURL thisURL = theURLs[position];

			// Rows are recycled: a fresh row is inflated only when none is offered, and its
			// TextView is cached in a ViewHolder tag so later calls skip the lookup.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.layout_menu_group,
						null);

				holder = new ViewHolder();

				holder.txtDisplay = (TextView) convertView.findViewById(R.id.tv_group);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txtDisplay.setText(thisURL.display);

			return convertView;
		}
	}

	public final class ViewHolder {
		TextView txtDisplay;
	}
}

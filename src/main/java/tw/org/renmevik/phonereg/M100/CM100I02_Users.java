/*
 * Shows the user records from CHMB_Users.get_CHMB_Users in a list that displays each HBUR_USER_ID,
 * and opens CM100I03_Functions with the tapped record. The array is loaded once in onCreate, so it
 * is not refreshed when the screen is shown again.
 */
package tw.org.renmevik.phonereg.M100;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_Users;
import tw.org.renmevik.phonereg.M100.HMBCommon.CHMBBase;
import tw.org.renmevik.phonereg.R;

public class CM100I02_Users extends CHMBBase {

	private ListView lvUsers;
	private CHMB_Users[] aUsers = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hmb_a_m100i02_users);
		initUI();
		// initUI must run first because getUserData sets the adapter on lvUsers.
		getUserData();
		initToolBar();
	}

	private void initToolBar() {
		TextView txtTitle;
		txtTitle = (TextView) findViewById(R.id.txt_hmb_title);
		txtTitle.setText("請選擇使用者");

		Button btnBack = (Button) findViewById(R.id.btn_hmb_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initUI() {
		lvUsers = (ListView) findViewById(R.id.lv_m100i02_users);
	}

	private void getUserData() {
		aUsers = CHMB_Users.get_CHMB_Users();
		MyAdapter adapter = new MyAdapter(this);
		lvUsers.setAdapter(adapter);
		lvUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int i, long l) {
				goM100I03(i);
			}
		});
	}

	private void goM100I03(int i) {
		Bundle bundle = new Bundle();
		// The list position indexes aUsers directly, and the record goes into the Bundle as a
		// Serializable under "UserSelected".
		bundle.putSerializable("UserSelected", aUsers[i]);

		Intent itnM100I03 = new Intent(this,
				tw.org.renmevik.phonereg.M100.CM100I03_Functions.class);
		itnM100I03.putExtras(bundle);
		startActivity(itnM100I03);
	}

	private class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return aUsers.length;
		}

		@Override
		public Object getItem(int arg0) {
			// Returns null; item clicks read aUsers by position instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row and its ViewHolder from the tag, inflating the row layout only
			// when no view is passed in.
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.hmb_li_m100i02_user, null);
				holder = new ViewHolder();
				holder.txtIDNumber = (TextView) convertView
						.findViewById(R.id.txt_li_m100i02_item_user_id);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txtIDNumber.setText(aUsers[position].HBUR_USER_ID);

			return convertView;
		}
	}

	public final class ViewHolder {
		TextView txtIDNumber;
	}
}

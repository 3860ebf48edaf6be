/*
 * Shows the prescription bags already saved for the signed-in patient and opens one when it is
 * tapped. onCreate reads the hospital extras and wires the back button. getData then loads the bag
 * numbers from the SQLite database into myBags, which MyAdapter and the click handler both index
 * by list position. Tapping a row starts CM23I05_DrugAlertDrugs with the hospital extras and that
 * bag's number under the key OPDNO. Each time the screen is created it also records one API usage
 * entry for the list query.
 */
package tw.org.renmevik.phonereg.M23_DrugAlert;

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

import java.util.ArrayList;

import tw.org.renmevik.phonereg.M11.M11_GlobalVar;
import tw.org.renmevik.phonereg.M23_DrugAlert.Common.CM23Base;
import tw.org.renmevik.phonereg.M23_DrugAlert.Common.CPatSetting;
import tw.org.renmevik.phonereg.M23_DrugAlert.dataclass.CM23Drugs;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._WebService.Common.CWSAPIUsage;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM23I04_DrugAlertList extends CM23Base {

	private String hospitalID = "";
	private String hospitalName = "";
	private CPatSetting myPatSetting;
	private ArrayList<String> myBags;
	/**
	 * Read once when the activity object is built; getData queries with this value, not with the
	 * local copy made in onCreate.
	 */
	private String idNumber = M11_GlobalVar.getInstance().memberInfo.IdentifyNumber.toUpperCase();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m23i04_activity_drugbag_list);
		//取得個人設定
		String idnumber = M11_GlobalVar.getInstance().memberInfo.IdentifyNumber.toUpperCase();
		myPatSetting = CPatSetting.getPtSetting(idnumber);
		CCommonAPI.DLog("myPatSetting", myPatSetting.IDNUMBER);
		// Must run before the usage call below, which sends hospitalID.
		getBundleData();	//初始化Activity所需的Data
		initUI();	//UI Components初始化
		getData();//rowsList data  
		//利用CWSAPIUsage, 維護API呼叫次數
		CWSAPIUsage.doAPIUsage(this, "健康管家", "藥品使用小總管", "用藥提醒_清單查詢", hospitalID);
	}

	private void getData() {
		// 藥袋
        myBags = CM23Drugs.getDB_Bags(idNumber, CM23I01_Main.mSQLite);
        CCommonAPI.DLog("Bar#", String.valueOf(myBags.size()));
		// 處理bindding 資料
		MyAdapter myAdapter = new MyAdapter(this);
		ListView listView = (ListView) findViewById(R.id.lst_m23i04_bags);
		listView.setAdapter(myAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				goM23I05DrugAlertDrugs(position);
			}
		});
	}

	private void goM23I05DrugAlertDrugs(int position) {
		CCommonAPI.DLog("--Start--",
				new Object() {
				}.getClass().getName() + "."
						+ new Object() {
				}.getClass().getEnclosingMethod().getName());
		Bundle extras = new Bundle();
		Intent intent = new Intent(this, CM23I05_DrugAlertDrugs.class);
		extras.putString("hospitalID", hospitalID);
		extras.putString("hospitalName", hospitalName);
		// The row position maps straight to myBags, because the adapter shows myBags in the same
		// order.
		extras.putString("OPDNO", myBags.get(position));
		intent.putExtras(extras);
		startActivity(intent);
	}



    private void initUI() {
  		Button myBtnNext = (Button) findViewById(R.id.btn_m23i04_back);
  		myBtnNext.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				finish();
  			}
  		});

	}
	/**
	 * 取得intent過來的資料
	 */
	private void getBundleData() {
		CCommonAPI.DLog("--Start--", new Object() {
		}.getClass().getName() + "."
				+ new Object() {
		}.getClass().getEnclosingMethod().getName());
		// getExtras returns null when the starter passed no extras, so this activity expects to be
		// opened with hospitalID and hospitalName.
		final Bundle bundle = getIntent().getExtras();
		hospitalID = bundle.getString("hospitalID");
		hospitalName = bundle.getString("hospitalName");
	}

    //定義ListView內容的Adapter
    private class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// The row count follows myBags, so each bag number becomes exactly one row.
			return myBags.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is offered; a recycled row reuses the
			// TextView stored in its tag, which avoids another findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.common_item_users, null);
				holder = new ViewHolder();
				holder.txtBagNum = (TextView) convertView.findViewById(R.id.txt_li_common_item_user_id);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String bagNo = myBags.get(position);
			holder.txtBagNum.setText(bagNo);
			return convertView;
		}
	}
    /**
     * Holds a row's TextView in that row's tag so getView can find it again when the row is
     * recycled.
     */
    public final class ViewHolder {
  		TextView txtBagNum;
  	}
}

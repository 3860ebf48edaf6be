package tw.org.renmevik.phonereg.M12;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.util.CustomListener;
import tw.org.renmevik.phonereg.util.view.Util_Query_Activity;

/**
 * 手術進度查詢: picks the patient from the saved family (Fragment_Family) or by typed ID and birthday
 * (Fragment_Query), then opens the patient's surgery list (M12_I02_Surgery_List). Started with the
 * extras hospital and hospitalName.
 */
public class M12_I01_Query_Surgery extends Util_Query_Activity implements CustomListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.util_query_layout);
		setHeaderBar(R.string.Surgery_Title, leftListener, 0, null, 0);

		bindData();
		bindView();

		if (savedInstanceState == null) {
			//有家人資料時預設選家人，否則直接顯示查詢畫面
			if (CCommon.isFamilyExist(getApplicationContext())) {
				((RadioButton) findViewById(R.id.btn_select_User)).setChecked(true);
			} else {
				initFragment(Fragment_Query.newInstance(queryType));
			}
		}
	}

	@Override
	protected void bindData() {
		super.bindData();
		queryType = 1;			//手術進度
		isShowFooter = false;
	}

	/**
	 * idNumber is the patient number when idType is "1", else the ID number; M12_I02 sends both as
	 * they come.
	 */
	@Override
	public void onQueryListener(String idNumber, String idType, String birthday, Object callback) {
		Bundle bundle = new Bundle();
		bundle.putString("hospital", hospitalID);
		bundle.putString("hospitalName", hospitalName);
		bundle.putString("idNumber", idNumber);
		bundle.putString("IDType", idType);
		bundle.putString("Birthday", birthday);
		Intent intent = new Intent(this, M12_I02_Surgery_List.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public Object onCallBackListener(Object data) {
		return null;
	}
}

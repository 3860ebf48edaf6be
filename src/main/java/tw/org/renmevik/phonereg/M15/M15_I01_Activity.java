/*
 * Check-in screen that first collects the patient's identity through Fragment_Query and then shows
 * the result in F_M15. The launching Intent supplies the hidden code and the type; type "1"
 * selects the treatment title and any other value selects the outpatient title. On a fresh start
 * it opens the detail fragment directly with a parcelled result when the GoCheckInDetail extra is
 * true, and otherwise goes to the query step. A query submitted through onQueryListener runs
 * CCommon.Scan.DoWS with the hidden code and type, and F_M15 later pulls that run's data back
 * through onCallBackListener.
 */
package tw.org.renmevik.phonereg.M15;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import tw.org.renmevik.phonereg.M12.Fragment_Query;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.util.ConfigUtils;
import tw.org.renmevik.phonereg.util.CustomListener;
import tw.org.renmevik.phonereg.util.LogUtils;
import tw.org.renmevik.phonereg.util.view.Util_Query_Activity;

public class M15_I01_Activity extends Util_Query_Activity implements CustomListener {
	public static final String HiddenCode = "hiddenCode";
	public static final String type = "type";

	private static final int Result_WSIT01 = 0;
	/**
	 * Static, so it holds the title chosen by the most recently created instance.
	 */
	static int CheckIn_Title = 0;   //檢查治療或門診的標題
	public static String GoCheckInDetail = "GoCheckInDetail";
	
	private LinearLayout layoutBottom;
	/**
	 * Null means no pending choice; otherwise it is the visibility requested by setLayoutBottom
	 * before layoutBottom was bound.
	 */
	private Boolean pendingIsFamily = null;
	private WebService_M15 webService_m15;
	private String codeStr = "";
	/**
	 * The type extra of the launching Intent; without one (a deep link or a registration screen's
	 * detail) it is "0", an outpatient check-in, as CCommon.Scan.getType reads a QR without type.
	 */
	private String tp = "1";
	private CCommon.Scan.DoWS doWS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CCommonAPI.DLog("--Start--",
				new Object() {
				}.getClass().getName() + "." +
						new Object() {
						}.getClass().getEnclosingMethod().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.util_query_layout);
		Intent mIntent_Parcelable = getIntent();
		if (mIntent_Parcelable != null) {//接收 hiddenCode
			codeStr = mIntent_Parcelable.getStringExtra(M15_I01_Activity.HiddenCode);
			tp = mIntent_Parcelable.getStringExtra(M15_I01_Activity.type);
			// A missing type extra becomes "0", so the else branch below picks the outpatient
			// title.
			if (tp == null) tp = "0";
		}

		if (tp.equals("1")) {
			CCommonAPI.DLog("@@@@", "檢查治療=" + tp);
			CheckIn_Title = R.string.CheckInCure_Title;
		} else {
			CCommonAPI.DLog("@@@@", "門診=" + tp);
			CheckIn_Title = R.string.CheckIn_Title;
		}

		//=============================================
		//表頭設定
		//=============================================
		setHeaderBar(CheckIn_Title, leftListener, 0, null, 0);

		//=============================================
		//其他設定
		//=============================================
		bindData();
		// Sets layoutBottom for F_M15.onAttach, which calls setLayoutBottom; a call made earlier,
		// while fragments reattach on a restore, is applied here.
		bindView();

		//=============================================
		// 初始設定
		//=============================================
		if (savedInstanceState == null) {
			// Only on a fresh start; after a restore, the previously shown fragments come back
			// with the saved state.
			if (this.getIntent().getBooleanExtra(GoCheckInDetail, false)) {

				try {
					goCheckInDetail();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				//有家人資料時預設選自己，否則直接顯示查詢畫面
				try {
					setRadioChecked();
				} catch (Exception e) {
					e.printStackTrace();
					// Falls back to the query form when setRadioChecked fails, for example when a
					// missing btn_select_User view throws NullPointerException.
					initFragment(Fragment_Query.newInstance(2));
				}
			}
		} //if(savedInstanceState==null)
	}  //onCreate()

//	預設選自己
	private void setRadioChecked () throws Exception{
		boolean isFamilyExist = CCommon.isFamilyExist(getApplicationContext());
		if (isFamilyExist) {
			// Checking the radio button is the only action taken when family data exists; no
			// fragment is added here.
			RadioButton btn_select = (RadioButton)findViewById(R.id.btn_select_User);
			btn_select.setChecked(true);
		} else {
			initFragment(Fragment_Query.newInstance(2));
		}
	}
	
	//進入詳細掛號看診資料
	private void goCheckInDetail() throws Exception {
		Bundle bdl = this.getIntent().getExtras();
		Parcelable  o_data = bdl.getParcelable(F_M15.P_Data);
		// Without a parcelled result nothing is shown; a missing extras bundle instead throws, and
		// onCreate only prints that.
		if (o_data == null) return;

		initFragment(F_M15.newInstance(o_data, true));
	}

	@Override
	protected void bindData() {
		super.bindData();
		queryType = 2;			//1:Show過去紀錄  2:Show掛號欄位
		isShowFooter = false;		//不show footer
		
		Intent mIntent = getIntent();
		if ( mIntent != null) {//接收 hiddenCode
			codeStr = mIntent.getStringExtra(M15_I01_Activity.HiddenCode);
			tp = mIntent.getStringExtra(M15_I01_Activity.type);
			if (tp == null) tp = "0";
		}
		
		// In debug builds the received hidden code is shown as a short toast.
		if ((ConfigUtils.getIsDebug()) && codeStr != null && !codeStr.equals("")) {
			Toast toast =  Toast.makeText(context, codeStr, Toast.LENGTH_SHORT);
			toast.show();
		}
		
	}

	@Override
	protected void bindView() {
		super.bindView();

		layoutBottom = (LinearLayout)findViewById(R.id.layoutBottom);
		if (pendingIsFamily != null && layoutBottom != null) {
			layoutBottom.setVisibility(pendingIsFamily ? View.VISIBLE : View.GONE);
			pendingIsFamily = null;
		}
	}
	/**
	 * If called before bindView has set layoutBottom, the choice is kept and applied by bindView.
	 */
	public void setLayoutBottom(boolean isFamily) throws Exception {
		if (layoutBottom == null) {
			pendingIsFamily = isFamily;
			return;
		}
		if (isFamily) {
			layoutBottom.setVisibility(View.VISIBLE);
		} else {
			layoutBottom.setVisibility(View.GONE);
		}			
	}

	@Override
	protected void showFragment(int position) {
		super.showFragment(position);
	}	


	@Override
	public void onQueryListener(String inputID, String mInputPassword, String mBirthday, Object extra) {
		CCommonAPI.ELog("M15I01","待處理onQueryListener");
		//呼叫Web Service

		doWS = new CCommon.Scan.DoWS(this);
		// A new DoWS replaces the previous one on each query, so onCallBackListener reads from the
		// most recent one.
		doWS.go(inputID, mInputPassword, mBirthday, codeStr, tp, extra);


		LogUtils.debug("onQueryListener","id = "+inputID + "\n" +
				"idType = "+mInputPassword+"\n" +
				"birthday = "+mBirthday+"\n"
		);
	}

	@Override
	public Object onCallBackListener(Object data) {
		// The argument is ignored; before the first query this returns null.
		CCommonAPI.ELog("M15I01","待處理 onCallBackListener");

		// The detail F_M15 opened after a check-in reads the result of that check-in from here.
		return doWS == null ? null : doWS.getMyData();
	}



}

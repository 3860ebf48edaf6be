/*
 * Lets a patient be picked from the saved family list or entered through an identity query, then
 * loads that patient's existing and available clinic bookings and lets them book one. An identity
 * query goes through onQueryListener into checkIfNeedPassword, whose WS261_04 result decides
 * whether a password dialog opens; both that path and the password check in doNetPassword end in
 * afterNetPass, which loads WS70 (booked) and WS71 (bookable). Each web call runs on its own
 * thread, stores its result in a field and posts an empty message to a main-thread Handler, which
 * dismisses the loading dialog and reads those fields. Booking goes through getWS72, and
 * confirming its success dialog reloads both lists, which showFragment then redraws in the reserve
 * list fragment.
 */
package tw.org.renmevik.phonereg.M13;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

import tw.org.renmevik.phonereg.M12.BaseClass.CGetOpRoomList;
import tw.org.renmevik.phonereg.M12.Fragment_Family;
import tw.org.renmevik.phonereg.M12.Fragment_Query;
import tw.org.renmevik.phonereg.M13.BaseClass.CCanReservOpd;
import tw.org.renmevik.phonereg.M13.BaseClass.CHasReserv;
import tw.org.renmevik.phonereg.M13.BaseClass.CReservOpd;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.CWS261_01_NetPassword;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.CWS261_02_ForgotPassword;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.CWS261_04APP01;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_01.CWS261_01_Input;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_01.CWS261_01_Result;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_02.CWS261_02_Input;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_02.CWS261_02_Result;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_04.CWS261_04APP01_Input;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_04.CWS261_04APP01_Result;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.util.CustomListener;
import tw.org.renmevik.phonereg.util.view.AppCompatActivityParent;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

public class M13_I01_MedQuickReserve extends AppCompatActivityParent implements CustomListener {
	/**
	 * Flags passed to showFragment; the reserve flag also becomes the reserve list fragment's tag
	 * "6", so changing its value changes which existing fragment showFragment finds.
	 */
	public static final int Flag_Fragment_User = 1;
	public static final int Flag_Fragment_Input = 2;
	public static final int Flag_Fragment_Reserve = 6;
	/**
	 * Message.what codes the field handler switches on; the worker threads in getWS70WS71 and
	 * getWS72 send them once their calls return.
	 */
	private static final int Result_WS70WS71 = 123;
	private static final int Result_WS72 = 72;
	/**
	 * Identity of the last queried patient, set by onQueryListener and passed unchanged to WS70,
	 * WS71 and WS72.
	 */
	private String mId;
	private String mIdType;
	private String mBirthday;
	/**
	 * Progress dialog for the WS70/WS71 load and for WS72; while it is showing, getWS70WS71
	 * returns without starting another load.
	 */
	private ProgressDialog myDialog;

	/**
	 * Written by the WS70/WS71 worker thread and read by the handler; the handler sets both to
	 * null when together they hold no entries.
	 */
	public List<CCanReservOpd> canReservOpds;
	public List<CHasReserv> hasReservs;

	/**
	 * Result of WS72; the handler treats null here as a failed booking.
	 */
	public CReservOpd reservOpds;
	public CGetOpRoomList[] roomList;

	public ReservOpdListener reservOpdListener;

	/*密碼相關*/
	private CWS261_01_Result theData261_01;
	private CWS261_02_Result theData261_02;
	private CWS261_04APP01_Result theData261_04;
	/**
	 * Request built in checkIfNeedPassword; doNetPassword and doForgotPassword copy its patient
	 * fields, so checkIfNeedPassword must have run before either is called.
	 */
	private CWS261_04APP01_Input the26104Input;
	/**
	 * Loading dialog shared by the three password calls; each of their handlers dismisses it and
	 * sets it back to null.
	 */
	private androidx.appcompat.app.AlertDialog loadingDialog;

	/**
	 * Recreated for every WS70/WS71 load and every WS72 call; the handler reads strErrorID and
	 * strErrMsg from whichever instance was created last.
	 */
	private WebService_M13 webService;
	/**
	 * Set by getWS72 to update the view the booking was started from; the WS72 branch of the
	 * handler reports success or failure to it.
	 */
	private WSListener wsListener;
	private boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A first fragment is chosen only when there is no saved state; after recreation the
		// fragment manager restores the fragment that was showing.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m13_i01_med_quick_reg);

		setHeaderBar(R.string.MedQuick_Title, leftListener, 0, null, 0);
		bindData();
		bindView();

		if (savedInstanceState == null) {
			try {
				setRadioChecked();
			} catch (Exception e) {
				// If the family check or the radio button throws, the identity query fragment is
				// added so the frame is not left empty.
				e.printStackTrace();
				//都拿不到 則用另一種方式查詢
				initFragment(Fragment_Query.newInstance(0));
			}
		}
	}

	private void setRadioChecked() throws Exception {
		// Checking the radio button fires RadioGroupListener, which calls
		// showFragment(Flag_Fragment_User); this depends on bindView having set that listener
		// first. Without family members the query fragment is added directly and the radio group
		// is left alone.
		if (CCommon.isFamilyExist(getApplicationContext())) {//有家人 顯示 儲存的家人列表
			((RadioButton) findViewById(R.id.btn_select_User)).setChecked(true);
		} else {
			initFragment(Fragment_Query.newInstance(0));//無家人 顯示 身分證查詢
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void bindView() {
		RadioGroup radioGroup = findViewById(R.id.radio);
		radioGroup.setOnCheckedChangeListener(new RadioGroupListener());
	}

	/**
	 * Adds rather than replaces and records no back stack entry; it is used only for the first
	 * fragment, while the frame is still empty.
	 */
	private void initFragment(Fragment fragment) {
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.frame, fragment);
		transaction.commit();
	}

	private String strInfo = "";

	@Override
	public Object onCallBackListener(Object result) {

		return null;
	}

	/**
	 * 用來切換 家人選擇 / 身分證查詢 的Fragment
	 */
	class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (checkedId == R.id.btn_select_User) {
				showFragment(Flag_Fragment_User);
			} else if (checkedId == R.id.btn_select_IDNumber) {
				showFragment(Flag_Fragment_Input);
			}
		}
	}

	/**
	 * When the reserve list is on top, its back stack entry is popped, which restores the family
	 * or query fragment it replaced; any other fragment, or none, closes the activity.
	 */
	private void finishFragment() {
		Fragment fragment = getFragmentManager().findFragmentById(R.id.frame);
		if (fragment != null) {
			if (fragment instanceof Fragment_ReserveList) {
				((Fragment_ReserveList) fragment).getFragmentManager().popBackStack();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back follows the same rule as finishFragment; true is returned only after a pop, so the
		// key is not handled again, while other keys and the finish paths return false.
		Fragment fragment = getFragmentManager().findFragmentById(R.id.frame);
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				if (fragment != null) {
					if (fragment instanceof Fragment_ReserveList) {
						((Fragment_ReserveList) fragment).getFragmentManager().popBackStack();
						return true;
					} else {
						finish();
					}
				} else {
					finish();
				}
				break;
			}
		}
		return false;
	}

	private View.OnClickListener leftListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finishFragment();
		}
	};

	@Override
	public void onQueryListener(String ID, String IDType, String bir, Object source) {
		// ID type "1" sends the value as patNumber with an empty idNumber; any other type sends it
		// as idNumber with an empty patNumber. For example, ID "12345" with type "1" gives
		// ("12345", "", "1", bir), and with type "2" gives ("", "12345", "2", bir).
		mId = ID;
		mIdType = IDType;
		mBirthday = bir;
		CCommonAPI.DLog("M13I01", "getWS70WS71[1]");
		checkIfNeedPassword(IDType.equals("1")?ID:"", IDType.equals("1")?"":ID, IDType, mBirthday);
	}

	public interface ReservOpdListener {
		void onReservOpd();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (myDialog != null) {
				if (myDialog.isShowing())
					myDialog.dismiss();
			}

			switch (msg.what) {
				case Result_WS70WS71:
					try {
						CCommon.KeyBoardAction keyBoard = new CCommon.KeyBoardAction(M13_I01_MedQuickReserve.this);
						keyBoard.hideKeyboard();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// A null list counts as 0: 0 booked and 3 bookable give 3 and no error. When
					// both are empty, both lists become null and an error dialog appears, using
					// the service's error ID if it is present and "ErrUser" otherwise.
					int iCount = (hasReservs != null ? hasReservs.size() : 0)
							+ (canReservOpds != null ? canReservOpds.size() : 0);

					if (iCount == 0) {
						hasReservs = null;
						canReservOpds = null;
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						if (!webService.strErrorID.equals("")) {
							CCommon.showErrorMessage(context, webService.strErrorID, webService.strErrMsg, builder);
						} else {
							CCommon.showErrorMessage(context, "ErrUser", webService != null ? webService.strErrMsg : "", builder);
						}
					}
					// Runs even when iCount is 0, so the reserve list is still shown or refreshed
					// behind the error dialog.
					showFragment(Flag_Fragment_Reserve);

					break;

				case Result_WS72:
					// A service error ID is checked first, then a null result; wsListener gets
					// false in both failure cases and true before the success dialog.
					if (!webService.strErrorID.equals("")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						if (wsListener != null)wsListener.onWSFinished(false);
						CCommonAPI.showMessageDlgAndBack(context, webService.strErrorID, webService.strErrMsg);
					} else {
						if (reservOpds == null) {
							if (wsListener != null)wsListener.onWSFinished(false);
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							CCommonAPI.showMessageDlgAndBack(context, "ErrUser", getString(R.string.MedQuick_ReserveFailedMsg));
						} else {
							if (wsListener != null)wsListener.onWSFinished(true);
							showWS72SuccessMsg();
						}
					}
					break;
					default:break;
			}
		}
	};

	private void showWS72SuccessMsg() {
		// If the service returned resv_info, it is shown as is; if resv_info is empty, the message
		// is the first success string, the returned Getdgno, then the second success string.
		// Confirming the dialog reloads the booked and bookable lists.
		if (reservOpds != null) {
			CCommonAPI.DLog("[showWS72SuccessMsg]resv_info", reservOpds.resv_info);
			String Opdno;
			String Msg = reservOpds.resv_info;
			if (Msg.equals("")) {
				Opdno = reservOpds.Getdgno;
				Msg = getString(R.string.MedQuick_ReserveSuccessMsg_01)
						+ Opdno
						+ getString(R.string.MedQuick_ReserveSuccessMsg_02);
			}

			new DialogHelper(this).createDialog(-1, Msg,
					R.string.sure, (dialog, whichButton) -> {
						//刷新目前資訊
						CCommonAPI.DLog("M13I01", "getWS70WS71[2]");
						getWS70WS71();
					}, -1, null);
		}
	}

	/**
	 * 查詢已預約與可預約的門診
	 */
	public void getWS70WS71() {
		// Both calls run one after the other on a single thread, and one message is sent after the
		// second call, so the handler sees both lists together.
		webService = new WebService_M13();
		if (myDialog != null) {
			if (myDialog.isShowing()) {
				return;
			}
		}
		myDialog = ProgressDialog.show(this, "", getString(R.string.loading),
				true);

		new Thread() {
			public void run() {
				hasReservs = webService.WS70(hospitalID, "", mId, mIdType, mBirthday);
				canReservOpds = webService.WS71(hospitalID, "", mId, mIdType, mBirthday);
				handler.sendEmptyMessage(Result_WS70WS71);
			}
		}.start();
	}

/**
 * 預約掛號
 * @param opdno 門診代號
 */
public void getWS72(String opdno, View view) {
	// On failure the given view is made visible, and on success it is made invisible; a null view
	// is ignored.
	wsListener = new WSListener() {
		@Override
		public void onWSFinished(boolean isSuccess) {
			if (view != null) {
				if (!isSuccess) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.INVISIBLE);
				}
			}
		}
	};
	webService = new WebService_M13();
	// Unlike getWS70WS71, this call does not check for a dialog that is already showing.
	myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

	new Thread() {
		public void run() {
			reservOpds = webService.WS72(hospitalID, "", mId, mIdType, mBirthday, opdno);
			handler.sendEmptyMessage(Result_WS72);
		}
	}.start();
}

interface WSListener{
	void onWSFinished(boolean isSuccess);
}



public void showFragment(int flag) {
	// The family and query fragments replace the frame without a back stack entry, and the query
	// fragment is tagged "NewTag"; a new reserve list is added to the back stack so that back
	// returns to the fragment it replaced.
	FragmentManager fragmentManager = getFragmentManager();
	FragmentTransaction transaction = fragmentManager.beginTransaction();
	switch (flag) {
		case Flag_Fragment_User:
			Fragment_Family fragment_family;
			fragment_family = Fragment_Family.newInstance(true, 0);
			transaction.replace(R.id.frame, fragment_family);

			break;
		case Flag_Fragment_Input:
			Fragment_Query fragment_query = Fragment_Query.newInstance(0);
			transaction.replace(R.id.frame, fragment_query, "NewTag");
			break;
		case Flag_Fragment_Reserve:
			// The reserve list is tagged with its flag value ("6"). If that list is already there,
			// it is detached and reattached with commitNowAllowingStateLoss so its view is rebuilt from the new
			// lists. The early return skips the commit at the end, so no second copy goes onto the
			// back stack.
			Fragment oldFragment = fragmentManager.findFragmentByTag(String.valueOf(Flag_Fragment_Reserve));
			if (oldFragment instanceof Fragment_ReserveList) {
				// 先卸載再重新掛上以刷新畫面
				transaction.detach(oldFragment).commitNowAllowingStateLoss();
				fragmentManager.beginTransaction().attach(oldFragment).commitNowAllowingStateLoss();
				return;
			} else {
				transaction.replace(R.id.frame, Fragment_ReserveList.newInstance(), String.valueOf(Flag_Fragment_Reserve))
						.addToBackStack(null);
			}
			break;
		default:
			break;
	}

	// Allowing state loss lets this commit run from the handler even after the activity's state
	// has been saved; the change is then lost if the activity is restored.
	transaction.commitAllowingStateLoss();
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	// Only RESULT_OK is acted on. A non-empty errMsg extra is shown as the message; an empty one,
	// or no extras at all, shows the generic Err01 message.
	if (resultCode == RESULT_OK) {// Result Code
		if (data != null) {
			Bundle bundle = data.getExtras();
			String strErrorMessage = "";
			if (bundle != null)
				strErrorMessage = bundle.getString("errMsg");
			if (!"".equals(strErrorMessage)) {
				new DialogHelper(this).creat(strErrorMessage);
			} else {
				new DialogHelper(this).creat(CCommon.showErrorMessage2(this, "Err01", ""));
			}
		} else {
			new DialogHelper(this).creat(CCommon.showErrorMessage2(this, "Err01", ""));
		}
	}
}

/**
 * 驗證輸入的網路密碼<br>
 * @see #checkIfNeedPassword(String, String, String, String)
 */
protected void doNetPassword(String valStr, String oldpass){
	CCommonAPI.DLog("--Start--", new Object() {
	}.getClass().getName()+"."+new Object() {
	}.getClass().getEnclosingMethod().getName());


	// Sends the WS261_04 validation number and the typed password together with the patient fields
	// from the26104Input; afterNetPass runs only when isSuccess is "Y" and the first result
	// entry's state is also "Y".
	String loadingMsg = CWebServiceBase.genWSNormalMsg(getString(R.string.ws261_01_loading_net_pass_check),"WS099011");
	loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), loadingMsg);
	loadingDialog.show();

	theData261_01 = new CWS261_01_Result();

	final CWS261_01_Input theInput = new CWS261_01_Input();
	theInput.hospitalID = hospitalID;
	theInput.patNumber=the26104Input.patNumber;
	theInput.idNumber=the26104Input.idNumber;
	theInput.idType=the26104Input.idType;
	theInput.birthday=the26104Input.birthday;
	theInput.ValidateNumber=valStr;
	theInput.passwords=oldpass;

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CCommonAPI.dismissLoadingDialog(loadingDialog);
			loadingDialog = null;
			// The checks run in this order: the service class's static strErrMsg (shown, then
			// back), isSuccess other than "Y" (the service message is shown), then the state of
			// the first result entry.
			if(!CWS261_01_NetPassword.strErrMsg.equals("")){
				//發生例外
				CCommonAPI.showMessageDlgAndBack(M13_I01_MedQuickReserve.this, "", CWS261_01_NetPassword.strErrMsg);
				return;
			}else{
				if(!theData261_01.isSuccess.equals("Y")){
					//不成功 顯示 這行，不須翻譯
					String strErrDesc = CWebServiceBase.genWSErrMsg(theData261_01.message,"WS099011");
					CCommonAPI.showMessageDlg(M13_I01_MedQuickReserve.this, getString(R.string.error), strErrDesc);
				}else{
					CCommonAPI.DLog("count", String.valueOf(theData261_01.resultList.size()));
					if(theData261_01.resultList.get(0).state.equals("Y")){
						CCommonAPI.DLog("ValidateNumber_01", theData261_01.resultList.get(0).ValidateNumber);

						afterNetPass(the26104Input.patNumber,the26104Input.idNumber,the26104Input.idType,the26104Input.birthday);


					}else{
						//不成功 顯示 這行，不須翻譯
						String strErrDesc = CWebServiceBase.genWSErrMsg(theData261_01.resultList.get(0).Msg,"WS099011");
						CCommonAPI.showMessageDlg(M13_I01_MedQuickReserve.this, getString(R.string.error), strErrDesc);
					}
				}
			}
		}
	};

	Thread timer = new Thread() {
		public void run() {
			//For Webservice
			theData261_01 = CWS261_01_NetPassword.doWS261_01_NetworkPass(theInput);
			handler.sendEmptyMessage(0);
		}
	};
	timer.start();
}

/**
 * 提供忘記申請密碼的方法<br>
 * @see #checkIfNeedPassword(String, String, String, String)
 */
protected void doForgotPassword(String valStr){
	CCommonAPI.DLog("--Start--", new Object() {
	}.getClass().getName()+"."+new Object() {
	}.getClass().getEnclosingMethod().getName());

	// Uses the same input fields as doNetPassword but without a password; on success, the URL in
	// the first result entry is opened with CCommonAPI.openURLinChrome.
	String loadingMsg = CWebServiceBase.genWSNormalMsg(getString(R.string.ws261_02_loading_forgot_pass_utl),"WS099012");
	loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), loadingMsg);
	loadingDialog.show();

	theData261_02 = new CWS261_02_Result();

	final CWS261_02_Input theInput = new CWS261_02_Input();
	theInput.hospitalID = hospitalID;
	theInput.patNumber=the26104Input.patNumber;
	theInput.idNumber=the26104Input.idNumber;
	theInput.idType=the26104Input.idType;
	theInput.birthday=the26104Input.birthday;
	theInput.ValidateNumber=valStr;

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CCommonAPI.dismissLoadingDialog(loadingDialog);
			loadingDialog = null;
			// Same order of checks as the other password handlers: the static strErrMsg first,
			// then isSuccess, then the state of the first entry.
			if(!CWS261_02_ForgotPassword.strErrMsg.equals("")){
				//發生例外
				CCommonAPI.showMessageDlgAndBack(M13_I01_MedQuickReserve.this, "", CWS261_02_ForgotPassword.strErrMsg);
				return;
			}else{
				if(!theData261_02.isSuccess.equals("Y")){
					//不成功 顯示 這行，不須翻譯
					String strErrDesc = CWebServiceBase.genWSErrMsg(theData261_02.message,"WS099012");
					CCommonAPI.showMessageDlg(M13_I01_MedQuickReserve.this, getString(R.string.error), strErrDesc);
				}else{
					CCommonAPI.DLog("count", String.valueOf(theData261_02.resultList.size()));
					if(theData261_02.resultList.get(0).state.equals("Y")){
						CCommonAPI.DLog("URL", theData261_02.resultList.get(0).URL);
						//開啟欲至的URL
						CCommonAPI.openURLinChrome(M13_I01_MedQuickReserve.this, theData261_02.resultList.get(0).URL);

					}else{
						//不成功 顯示 這行，不須翻譯
						String strErrDesc = CWebServiceBase.genWSErrMsg(theData261_02.resultList.get(0).Msg,"WS099012");
						CCommonAPI.showMessageDlg(M13_I01_MedQuickReserve.this, getString(R.string.error), strErrDesc);
					}
				}
			}
		}
	};

	Thread timer = new Thread() {
		public void run() {
			//For Webservice
			theData261_02 = CWS261_02_ForgotPassword.doForgetPassword(theInput);
			handler.sendEmptyMessage(0);

		}
	};
	timer.start();
}

/**
 * 檢查是不是需要輸入密碼
 */
protected void checkIfNeedPassword(final String patNumber, final String idNumber, final String idType, final String birthday){
	CCommonAPI.DLog("--Start--", new Object() {
	}.getClass().getName()+"."+new Object() {
	}.getClass().getEnclosingMethod().getName());

	String loadingMsg = CWebServiceBase.genWSNormalMsg(getString(R.string.ws261_04_loading_net_pass_if_need),"WS099014");
	loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), loadingMsg);
	loadingDialog.show();

	theData261_04 = new CWS261_04APP01_Result();

	// Kept in a field so that a later password check or forgotten-password request can reuse the
	// same patient fields.
	the26104Input = new CWS261_04APP01_Input();
	the26104Input.hospitalID = hospitalID;
	the26104Input.patNumber = patNumber;
	the26104Input.idNumber = idNumber;
	the26104Input.idType = idType;
	the26104Input.birthday = birthday;

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CCommonAPI.dismissLoadingDialog(loadingDialog);
			loadingDialog = null;
			// A state of "Y" in the first entry opens the password dialog, and any other state
			// goes straight to afterNetPass; the service errors are checked first, as in
			// doNetPassword.
			if(!CWS261_04APP01.strErrMsg.equals("")){
				//發生例外
				CCommonAPI.showMessageDlgAndBack(M13_I01_MedQuickReserve.this, "", CWS261_04APP01.strErrMsg);
				return;
			}else{
				if(!theData261_04.isSuccess.equals("Y")){
					//不成功 顯示 這行，不須翻譯
					String strErrDesc = CWebServiceBase.genWSErrMsg(theData261_04.message,"WS099014");
					CCommonAPI.showMessageDlg(M13_I01_MedQuickReserve.this, getString(R.string.error), strErrDesc);
				}else{
					CCommonAPI.DLog("count", String.valueOf(theData261_04.resultList.size()));
					if(theData261_04.resultList.get(0).state.equals("Y")){
						CCommonAPI.DLog("ValidateNumber", theData261_04.resultList.get(0).ValidateNumber);
						openPasswordDialog();
					}else{
						//  無需	輸入密碼
						afterNetPass(patNumber, idNumber, idType, birthday);
					}
				}
			}
		}
	};

	Thread timer = new Thread() {
		public void run() {
			//For Webservice
			theData261_04 = CWS261_04APP01.doWS261_04APP01(the26104Input);
			handler.sendEmptyMessage(0);

		}
	};
	timer.start();
}

/**
 * 開啟網路密碼輸入對話框 | 僅作輸入用
 */
protected void openPasswordDialog(){
	// The dialog is not cancelable, so it can only be left through its buttons. Sure with blank
	// input shows the field's hint as the error. Otherwise the password is checked with the
	// ValidateNumber from the last WS261_04 result, which the forgot button also sends.
	View dlgview = LayoutInflater.from(this).inflate(R.layout.dialog_common_password,null);

	MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.theAppMaterialAlertDialog);
	builder.setView(dlgview);

	EditText userInput = (EditText) dlgview.findViewById(R.id.edt_dialog_password);

	builder
			.setCancelable(false)
			.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String valStr = userInput.getText().toString();

					if(valStr.trim().length() == 0){
						CCommonAPI.showMessageDlg(M13_I01_MedQuickReserve.this, getString(R.string.error), userInput.getHint().toString());
						return;
					}else{
						//驗證輸入的密碼
						doNetPassword(theData261_04.resultList.get(0).ValidateNumber,valStr);
					}

				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			})
			/*忘記密碼*/
			.setNeutralButton(R.string.dialog_password_forgot, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					doForgotPassword(theData261_04.resultList.get(0).ValidateNumber);
				}
			});

	builder.show();
}
/**
 * The arguments are not used; the load relies on mId, mIdType and mBirthday, which onQueryListener
 * set before the password check began.
 */
protected void afterNetPass(String patNumber, String idNumber, String idType, String birthday) {
	getWS70WS71();
}

}

/*
 * Activity that loads a patient's surgery schedule and shows it. It reads the patient identifiers
 * from the intent, then calls WS46 on a worker thread while a progress dialog is shown. The worker
 * thread stores the result in myList and posts Result_WS46 to the handler. On the main thread, the
 * handler shows an error or adds each surgery to the calendar and then shows Fragment_Surgery in
 * R.id.frame.
 */
package tw.org.renmevik.phonereg.M12;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.dataclass.CGetOprSrce;
import tw.org.renmevik.phonereg.util.GoogleCalendar;
import tw.org.renmevik.phonereg.util.view.AppCompatActivityParent;

public class M12_I02_Surgery_List extends AppCompatActivityParent implements View.OnClickListener {
	/**
	 * Message code that the worker thread posts and handleMessage switches on.
	 */
	private static final int Result_WS46 = 1;
	private ProgressDialog myDialog;
	private WebService_M12 webService;
	private String idNumber;
	private String idType;
	private String birthday;
	protected List<CGetOprSrce> myList;
	private boolean addEvents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		CCommonAPI.DLog("M12_I02_Surgery_List", "onCreate");
		super.onCreate(savedInstanceState);
		// This is true only on a fresh start and false when the activity is restored from saved
		// state, so calendar events are not added again on recreation.
		addEvents = savedInstanceState == null;

		setContentView(R.layout.m12_i02_surgery_list);
		setHeaderBar(R.string.Surgery_Title, null, 0, null, 0);

		bindData();
		// bindData must run first, because getWS46 reads idNumber, idType and birthday.
		getWS46();
	}
	@Override
	protected void bindData() {
		super.bindData();
		Bundle bundle = this.getIntent().getExtras();
		// The extra keys differ in case: "idNumber", but "IDType" and "Birthday".
		this.idNumber = bundle.getString("idNumber");
		this.idType = bundle.getString("IDType");
		this.birthday = bundle.getString("Birthday");


	}
	private void getWS46() {
		webService = new WebService_M12();
		myDialog = ProgressDialog.show(M12_I02_Surgery_List.this, "", getString(R.string.loading), true);
		new Thread() {
			public void run() {
				myList = webService.WS46(hospitalID,"",idNumber,idType,birthday);

				// The message is posted whether or not the call failed; the handler checks
				// strErrorID.
				handler.sendEmptyMessage(Result_WS46);
			}
		}.start();
	}
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before any branch, so the dialog closes on success and on error alike.
			myDialog.dismiss();

			switch (msg.what) {
				case Result_WS46:
					// An empty strErrorID means no service error, but a null list is still
					// reported as Err01.
					if (webService.strErrorID.equals("")){
						if ( myList == null) {
							AlertDialog.Builder myMassage = new AlertDialog.Builder(M12_I02_Surgery_List.this);
							CCommon.showErrorMessage(getApplicationContext(), "Err01", "", myMassage);
						}else{
							// Events are added before the fragment replacement is committed.
							if (addEvents) addListToEvent(M12_I02_Surgery_List.this,myList);
							FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
							fragmentTransaction.replace(R.id.frame, Fragment_Surgery.newInstance());
							fragmentTransaction.commit();
						}
					} else {
						// 顯示錯誤訊息
						AlertDialog.Builder myMassage=new AlertDialog.Builder(M12_I02_Surgery_List.this);
						CCommon.showErrorMessage(getApplicationContext(), webService.strErrorID, webService.strErrMsg, myMassage);
					}
					break;
			}
		}
	};

	@Override
	public void onClick(View v){

	}
	private View.OnClickListener left = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	public void addListToEvent(Activity activity,List<CGetOprSrce> dayList){
		try {

			// Any exception escaping an iteration ends the whole loop; events already added stay.
			for(int i = 0; i<dayList.size(); ++i){

				Calendar beginTime = Calendar.getInstance();
				Calendar endTime = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
				Date SDate = new Date();
				try {
					// If Operdat does not parse as yyyy/MM/dd, SDate keeps the current time from
					// new Date().
					SDate = df.parse(dayList.get(i).Operdat);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// Begin and end are the same instant.
				beginTime.setTime(SDate);
				endTime.setTime(SDate);

				// Only the first four characters of the ID are shown in the event
				String tempId = "";
				try{
					// For example, "A123456789" gives "A123**** ". A shorter or null idNumber
					// throws, so tempId stays empty.
					tempId = idNumber.substring(0,4)+"**** ";
				}catch (Exception e){

				}


				// 加入到 Google Calendar
				GoogleCalendar.getInstance().addEvent(activity, beginTime, endTime,
						dayList.get(i).Loc + "(手術)",
						"預定 " + SDate.getHours() +":" + SDate.getMinutes() + " "+ tempId + dayList.get(i).Xdesc + "(手術)",
						dayList.get(i).Xdesc);
			}

		} catch (Exception e) {
			// Only the exception message is logged.
			CCommonAPI.DLog("Exception=", e.getMessage());
		}
	}
}

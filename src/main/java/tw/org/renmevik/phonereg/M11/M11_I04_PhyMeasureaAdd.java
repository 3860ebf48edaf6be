/*
 * Collects one measurement. The date and time in when are set through picker dialogs. save then
 * reads the eleven fields into a CPhyMeasure, checks them and works out BMI. Offline it stores the
 * item on the phone; online it sends it through WS51N on a worker thread. Both paths end in done,
 * and a failed upload shows the error and leaves the form as filled.
 */
package tw.org.renmevik.phonereg.M11;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import tw.org.renmevik.phonereg.M11.dataclass.CWS51N_AddPhyMeasure;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.common.CConst;
import tw.org.renmevik.phonereg.dataclass.CPhyMeasure;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;
import tw.org.renmevik.phonereg.util.model.PhyMeasureDBHelper;

/**
 * 新增量測資料, started for a result. Extras: hospitalID, hospitalName, helperIDNumber,
 * helperPatNumber and internet. With internet the measurement goes to the server at once (WS51N,
 * action ADD); without, it is kept on the phone in the PhyMeasure table (action "1") until it is
 * uploaded. Either way the screen closes with RESULT_OK.
 */
public class M11_I04_PhyMeasureaAdd extends Activity {

	/**
	 * Starts at the current date and time. Each picker changes only the parts it sets, and save
	 * formats the result as yyyyMMdd and HHmm.
	 */
	private final Calendar when = Calendar.getInstance();
	private Button btnDate, btnTime;
	private EditText edNBPs, edNBPd, edPulse, edWeight, edHeight, edBT, edSugar, edSpO2, edWaist, edOUri, edIWtr;
	/**
	 * Read once from the extra. save uses it, not a fresh connectivity check, to choose between
	 * saving locally and uploading.
	 */
	private boolean internet;
	private String idNo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m11_i04_phy_measure_add);

		Bundle bundle = getIntent().getExtras();
		internet = bundle.getBoolean("internet");
		String helperIDNumber = bundle.getString("helperIDNumber");
		// The member logged in on M11_I01_Logon; the helper's number only without a login.
		idNo = M11_GlobalVar.getInstance().memberInfo != null
				? M11_GlobalVar.getInstance().memberInfo.IdentifyNumber : helperIDNumber;

		findViewById(R.id.btn_m11i04_add_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnDate = (Button) findViewById(R.id.btn_m11i04_add_date);
		btnTime = (Button) findViewById(R.id.btn_m11i04_add_time);
		showWhen();
		btnDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CCommonAPI.showDatePicker(M11_I04_PhyMeasureaAdd.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
						// DatePicker and Calendar both count months from zero, so the month is
						// stored as given. Hour and minute stay as they were.
						when.set(year, month, dayOfMonth);
						showWhen();
					}
				}, when, true);
			}
		});
		btnTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The last argument asks for a 24-hour picker that starts on the time already
				// chosen.
				new TimePickerDialog(M11_I04_PhyMeasureaAdd.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						when.set(Calendar.HOUR_OF_DAY, hourOfDay);
						when.set(Calendar.MINUTE, minute);
						showWhen();
					}
				}, when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE), true).show();
			}
		});

		edNBPs = (EditText) findViewById(R.id.edt_m11i04_add_nbps);
		edNBPd = (EditText) findViewById(R.id.edt_m11i04_add_nbpd);
		edPulse = (EditText) findViewById(R.id.edt_m11i04_add_pulse);
		edWeight = (EditText) findViewById(R.id.edt_m11i04_add_weight);
		edHeight = (EditText) findViewById(R.id.edt_m11i04_add_height);
		edBT = (EditText) findViewById(R.id.edt_m11i04_add_bt);
		edSugar = (EditText) findViewById(R.id.edt_m11i04_add_sugar);
		edSpO2 = (EditText) findViewById(R.id.edt_m11i04_add_spo2);
		edWaist = (EditText) findViewById(R.id.edt_m11i04_add_waist);
		edOUri = (EditText) findViewById(R.id.edt_m11i04_add_ouri);
		edIWtr = (EditText) findViewById(R.id.edt_m11i04_add_iwtr);

		findViewById(R.id.btn_m11i04_add_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void showWhen() {
		btnDate.setText(CCommonAPI.dateFormat(when.getTime(), "yyyy/MM/dd"));
		btnTime.setText(CCommonAPI.dateFormat(when.getTime(), "HH:mm"));
	}

	/**
	 * Trimmed, so a field holding only spaces counts as empty.
	 */
	private static String text(EditText ed) {
		return ed.getText().toString().trim();
	}

	private void save() {
		final CPhyMeasure item = new CPhyMeasure();
		item.patNumber = idNo;
		item.dat = CCommonAPI.dateFormat(when.getTime(), "yyyyMMdd");
		item.tm = CCommonAPI.dateFormat(when.getTime(), "HHmm");
		item.NBPs = text(edNBPs);
		item.NBPd = text(edNBPd);
		item.Pulse = text(edPulse);
		item.Weight = text(edWeight);
		item.BH = text(edHeight);
		item.BT = text(edBT);
		item.Sugar = text(edSugar);
		item.SpO2 = text(edSpO2);
		item.Waist = text(edWaist);
		item.OUri = text(edOUri);
		item.IWtr = text(edIWtr);
		// Fields the form does not ask for are set to empty strings. BMI stays empty unless it can
		// be worked out below.
		item.SugarAC = "";
		item.SugarPC = "";
		item.DtSourLoc = "";
		item.BMI = "";

		// Joining every measured field gives "" only when all of them are empty.
		String all = item.NBPs + item.NBPd + item.Pulse + item.Weight + item.BH + item.BT + item.Sugar
				+ item.SpO2 + item.Waist + item.OUri + item.IWtr;
		if (all.equals("")) {
			CCommonAPI.showMessageDlg(this, "", getString(R.string.m11i04_add_empty));
			return;
		}
		// Systolic and diastolic must come together. The check fails when exactly one of them is
		// empty.
		if (item.NBPs.equals("") != item.NBPd.equals("")) {
			CCommonAPI.showMessageDlg(this, "", getString(R.string.m11i04_add_bp_pair));
			return;
		}
		// BMI = weight (kg) / height (m) squared, when both are given.
		if (!item.Weight.equals("") && !item.BH.equals("")) {
			// Text that does not parse as a number leaves BMI empty, and the save goes on.
			try {
				// Height is taken in centimetres. For example, 70 kg and 175 cm give 70 / 1.75² ≈
				// 22.86, stored as "22.9".
				double m = Double.parseDouble(item.BH) / 100;
				item.BMI = String.format(Locale.US, "%.1f", Double.parseDouble(item.Weight) / (m * m));
			} catch (NumberFormatException ignored) {
			}
		}

		// Offline, the item is written with action "1" and the local-save message closes the
		// screen. Nothing is sent.
		if (!internet) {
			PhyMeasureDBHelper.upDateDB(this, MyDB.getInstance(MyKey.getInstance(this).key, this).userDB, item, "1");
			done(getString(R.string.m11i04_add_local));
			return;
		}

		final CWS51N_AddPhyMeasure ws = new CWS51N_AddPhyMeasure();
		// WS51N takes a list, here holding this one item.
		final ArrayList<CPhyMeasure> data = new ArrayList<CPhyMeasure>();
		data.add(item);
		final Handler handler = new Handler(Looper.getMainLooper());
		final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
		new Thread() {
			@Override
			public void run() {
				final boolean ok = ws.doNewWS51N(data, CConst.WS51N_Action.ADD);
				handler.post(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						// The progress dialog is already gone. On failure the service's error ID
						// and message are shown and the screen stays open.
						if (!ok) {
							CCommon.showErrorMessage(M11_I04_PhyMeasureaAdd.this, ws.strErrorID, ws.strErrMsg,
									new AlertDialog.Builder(M11_I04_PhyMeasureaAdd.this));
							return;
						}
						done(getString(R.string.m11i04_add_ok));
					}
				});
			}
		}.start();
	}

	/** Tells the user what happened; OK closes the screen with RESULT_OK. */
	private void done(String message) {
		// Set before the dialog, so the result is already in place whenever finish runs.
		setResult(RESULT_OK);
		// The dialog cannot be cancelled, so OK is the only way on, and it closes the screen.
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.show();
	}
}

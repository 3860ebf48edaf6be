/*
 * Collects a hospital campus, ID number, optional phone number and appointment date, then queries
 * a web service on a worker thread and handles the JSON reply on the main thread through a
 * Handler. If the reply's Count is zero or less, it opens CM21I02_Tocc with a CTocc filled from
 * the form. Otherwise it reads EXPDATE from the result list and either shows a reminder dialog or
 * runs a second query in showHealthMessage, whose TOCC text is added to the same reminder. Spinner
 * position 0 counts as no choice, so every hospital_id lookup uses the position minus one. Both
 * queries share the progressDialog field.
 */
package tw.org.renmevik.phonereg;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.org.renmevik.phonereg.M21.CM21I02_Tocc;
import tw.org.renmevik.phonereg.M21.DataClass.CTocc;
import tw.org.renmevik.phonereg._WebService.CCallWebServices;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CMD5;

public class PatientRegistrationQueryActivity extends AppCompatActivity {

    EditText edtTxtDate, edtIdNo, edtPhoneNum;
    Spinner spnHospital;
    Button btnNext, btnBack;
    /**
     * Starts at the current time and is overwritten by onDateSet, so reopening the picker starts
     * from the last chosen day.
     */
    Calendar defaultDate;
    /**
     * The displayed form uses slashes; each service call and the CTocc expiry date replace them
     * with dashes to get yyyy-MM-dd.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);
    DatePickerDialog datePickerDialog;
    /**
     * Each query assigns a new dialog here, and its handler dismisses whatever this field holds
     * when the reply arrives.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_patient_registration_query);

        defaultDate = Calendar.getInstance();
        edtTxtDate = findViewById(R.id.edtTxtDate);
        // Tapping the date field goes through the shared listener, which opens the date picker.
        edtTxtDate.setOnClickListener(myOnClickListener);
        edtIdNo = findViewById(R.id.edtIdNo);
        edtPhoneNum = findViewById(R.id.edtPhoneNum);
        spnHospital = findViewById(R.id.spnHospital);
        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(myOnClickListener);
        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(myOnClickListener);

        //院區選單
        final ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(this, R.array.hospital_name, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnHospital.setPrompt("請選擇院區");
        // The wrapped adapter puts a placeholder row at position 0, so real campuses start at
        // position 1, matching the minus-one lookups into hospital_id.
        spnHospital.setAdapter(new NothingSelectedSpinnerAdapter(
                arrayAdapter, R.layout.contact_spinner_row_nothing_selected, this));
        spnHospital.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only logs the position; the query reads the selection later with
                // getSelectedItemPosition.
                CCommonAPI.DLog("demo",String.valueOf(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    //init OnClickListener
    View.OnClickListener myOnClickListener = new View.OnClickListener() {
        // One listener serves three views and branches on the view id.
        public void onClick(View view) {
            if (view.getId() == R.id.btnNext) {
                patientRegistrationQuery();
            } else if (view.getId() == R.id.btnBack) {
                PatientRegistrationQueryActivity.super.onBackPressed();
            } else if (view.getId() == R.id.edtTxtDate) {
                datePickerDialog = new DatePickerDialog(PatientRegistrationQueryActivity.this, android.R.style.Theme_Holo_Light_Dialog,
                        mDateSetListener, defaultDate.get(Calendar.YEAR),
                        defaultDate.get(Calendar.MONTH),
                        defaultDate.get(Calendar.DATE));
                // The minimum is now minus one second, so today stays selectable while earlier
                // days are blocked.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis()-1000);
                // Back and outside taps do not close the picker; only its own buttons do.
                datePickerDialog.setCancelable(false);
                datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                datePickerDialog.show();
            }
        }
    };

    DatePickerDialog.OnDateSetListener
            mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth)
        {
            defaultDate.set(Calendar.YEAR, year);
            // DatePicker months are zero-based like Calendar.MONTH, so the value is stored
            // unchanged.
            defaultDate.set(Calendar.MONTH, monthOfYear);
            defaultDate.set(Calendar.DATE, dayOfMonth);
            edtTxtDate.setText(sdf.format(defaultDate.getTime()));
        }
    };

    private void patientRegistrationQuery() {
        String errMsg = "";

        //判斷院區
        if (spnHospital.getSelectedItemPosition() == 0) {
            // A newline is added only when a message already exists, so several errors show one
            // per line with no leading blank line.
            errMsg += errMsg.equals("") ?  "" : "\n";
            errMsg += "--請選擇院區--";
        }

        //判斷身分証號
        if (edtIdNo.getText().toString().equals("")) {
            errMsg += errMsg.equals("") ?  "" : "\n";
            errMsg += "--請輸入身分證號--";
        }

        //判斷日期
        if (edtTxtDate.getText().toString().equals("")) {
            errMsg += errMsg.equals("") ?  "" : "\n";
            errMsg += "--請輸入預約日期--";
        }

        // The phone number is not validated; it is only copied into CTocc when no record exists.
        if (!errMsg.equals("")) {
            CCommonAPI.showMessageDlg(this, "錯誤", errMsg);
        }
        else {
            progressDialog = ProgressDialog.show(this,"",getString(R.string.loading),true);
            final CCallWebServices webServices = new CCallWebServices();
            // A one-element array lets the worker thread store the reply in a final variable that
            // the handler reads. The write happens before sendEmptyMessage, so the handler sees
            // the reply.
            final String[] sResponse = {""};
            // The Handler is built in a click callback on the main thread, so handleMessage runs
            // there and may show dialogs and start activities.
            final Handler myHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    // Dismissed before parsing, so the spinner closes even when the reply is
                    // malformed. A JSONException then shows an error dialog.
                    progressDialog.dismiss();
                    try {
                        JSONObject jObject = new JSONObject(sResponse[0]);
                        int count = jObject.getInt("Count");
                        // A count of zero or less means there is no existing record, so the user
                        // is sent to fill in a new form.
                        if (count <= 0) {
                            // no new data
                            Intent intent = new Intent(PatientRegistrationQueryActivity.this, CM21I02_Tocc.class);
                            CTocc myTOCCObject = new CTocc();
                            // The placeholder row offsets positions by one; for example, spinner
                            // position 2 maps to hospital_id[1].
                            myTOCCObject.LOC = getResources().getStringArray(R.array.hospital_id)[spnHospital.getSelectedItemPosition()-1];
                            myTOCCObject.PID = edtIdNo.getText().toString();
                            myTOCCObject.PNAME = "";
                            myTOCCObject.YID = "";
                            myTOCCObject.YNAME = "";
                            myTOCCObject.YTEL = edtPhoneNum.getText().toString();
                            myTOCCObject.YCTY = "";
                            myTOCCObject.YSHIP = "";
                            myTOCCObject.YADR = "";
                            myTOCCObject.TARGET = "";
                            myTOCCObject.TEMP = "";
                            myTOCCObject.REL = "";
                            myTOCCObject.ISSYMPTOM = "";
                            // Same slash-to-dash conversion as the query, so the form receives
                            // yyyy-MM-dd.
                            myTOCCObject.EXPDATE = edtTxtDate.getText().toString().replace("/", "-");
                            Bundle bundle = new Bundle();
                            // The CTocc goes under the key "TOCC " with a flag marking this launch
                            // as coming from this screen.
                            bundle.putSerializable("TOCC ", myTOCCObject);
                            bundle.putBoolean("isFromPatientRegQuery", true);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            // 有新資料
                            String tmpExpdate = "";    //TOCC有效日期
                            try {
                                JSONArray jsonList = jObject.getJSONArray("resultList");
                                // Each pass overwrites tmpExpdate, so only the last entry's
                                // EXPDATE counts. An empty list leaves it as "".
                                for (int i = 0; i < jsonList.length(); i++) {
                                    JSONObject job = jsonList.getJSONObject(i);
                                    tmpExpdate = job.getString("EXPDATE");   //TOCC有效日期
                                }
                            } catch (JSONException e) {
                                // A missing resultList or EXPDATE is only logged. tmpExpdate keeps
                                // its last value, and the flow continues to the check below.
                                e.printStackTrace();
                            }
                            // An empty expiry shows the plain reminder. Any other value starts the
                            // second query, which shows the reminder with its TOCC text added.
                            if (tmpExpdate.equals("")) {
                                AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(PatientRegistrationQueryActivity.this);
                                MyAlertDialog.setTitle("TOCC出示結果提醒")
                                        .setMessage("您好，您" + edtTxtDate.getText().toString() + "登記輸入職業別、旅遊史、接觸史及群聚史出示結果，將供本院醫護團隊參考，謝謝!")
                                        .setPositiveButton(R.string.confirm,
                                                new DialogInterface.OnClickListener() {
                                                    // The confirm button only closes the dialog.
                                                    public void onClick(
                                                            android.content.DialogInterface dialog,
                                                            int which) {
                                                    }
                                                }).setCancelable(false);
                                MyAlertDialog.create().show();
                            }
                            // 查詢健保署TOCC資料
                            else showHealthMessage();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not valid JSON or has no Count ends here, after the
                        // spinner has already been dismissed.
                        CCommonAPI.showMessageDlg(PatientRegistrationQueryActivity.this, "錯誤", "查詢失敗，請稍後再試");
                    }
                    return true;
                }
            });

            // The network call runs off the main thread. It reads the spinner and text fields when
            // it runs, not when the button was pressed.
            new Thread() {
                @Override
                public void run() {
                    String[] hospitalIDArray = getResources().getStringArray(R.array.hospital_id);
                    sResponse[0] = webServices.getPatientRegistrationQuery(PatientRegistrationQueryActivity.this,
                            hospitalIDArray[spnHospital.getSelectedItemPosition()-1],
                            edtIdNo.getText().toString(),
                            edtTxtDate.getText().toString().replace("/", "-"),
                            CMD5.getAuthKey());
                    // The message carries no data; it only signals that sResponse[0] has been
                    // filled.
                    myHandler.sendEmptyMessage(0);
                }
            }.start();


        }
    }

    /**
     * Runs a second lookup with the same campus and ID, but no date, and shows the reminder with
     * the returned TOCC text appended.
     */
    private void showHealthMessage() {
        progressDialog = ProgressDialog.show(this,"",getString(R.string.loading),true);
        final CCallWebServices webServices = new CCallWebServices();
        final String[] sResponse = {""};
        final Handler myHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                progressDialog.dismiss();
                String tmpCheckTocc = ""; //健保署TOCC

                try {
                    JSONObject jObject = new JSONObject(sResponse[0]);
                    JSONArray jsonList = jObject.getJSONArray("resultList");
                    for (int i = 0; i < jsonList.length(); i++) {
                        JSONObject job = jsonList.getJSONObject(i);
                        // As with EXPDATE, only the last entry's TOCC value is kept; a parse
                        // failure leaves "".
                        tmpCheckTocc = job.getString("TOCC");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String msgCheckTocc = "";
                // org.json's getString returns the text "null" for a JSON null, and that case adds
                // nothing. An empty value still adds the label with no text after it.
                if (!tmpCheckTocc.equals("null")) msgCheckTocc += "健保署雲端TOCC:" + tmpCheckTocc;

                AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(PatientRegistrationQueryActivity.this);
                MyAlertDialog.setTitle("TOCC出示結果提醒")
                        .setMessage("您好，您" + edtTxtDate.getText().toString() + "登記輸入職業別、旅遊史、接觸史及群聚史出示結果，將供本院醫護團隊參考，謝謝!" + msgCheckTocc)
                        .setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            android.content.DialogInterface dialog,
                                            int which) {
                                    }
                                }).setCancelable(false);
                MyAlertDialog.create().show();
                return true;
            }
        });

        new Thread() {
            @Override
            public void run() {
                String[] hospitalIDArray = getResources().getStringArray(R.array.hospital_id);
                // Sends only the campus ID, the ID number and the auth key; the appointment date
                // is not part of this call.
                sResponse[0] = webServices.healthInsuranceBureauCheckTocc(PatientRegistrationQueryActivity.this,
                        hospitalIDArray[spnHospital.getSelectedItemPosition()-1],
                        edtIdNo.getText().toString(),
                        CMD5.getAuthKey());
                // The handler above then dismisses the progress dialog and builds the reminder
                // from sResponse[0].
                myHandler.sendEmptyMessage(0);
            }
        }.start();
    }
}

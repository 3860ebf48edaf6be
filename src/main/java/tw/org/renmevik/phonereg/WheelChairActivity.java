/*
 * Rents out or takes back a wheelchair at a hospital counter. The rent and return buttons set
 * operationType ("A" or "B"), and return mode hides the ID and phone inputs. The wheelchair and
 * counter IDs come from typing or from QR scans, and the ID number can come from the family list;
 * onActivityResult routes each result by request code. Send runs isValid, then loadCounter calls
 * WA01 on a worker thread. If the counter is accepted, sendData calls WA02 and shows the server's
 * message. Each call opens a progress dialog, and the result handler on the main thread dismisses
 * it.
 */
package tw.org.renmevik.phonereg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tw.org.renmevik.phonereg.M04_RegQuery.M04_I08_Reg_Query_User;
import tw.org.renmevik.phonereg._WebService.CWA01;
import tw.org.renmevik.phonereg._WebService.CWA02;
import tw.org.renmevik.phonereg.common.CMD5;

public class WheelChairActivity extends AppCompatActivity {
    EditText edtWheelChairId, edtCounterId, edtIdNo, edtTel;
    Button btnRent, btnReturn, btnBack, btnFamily, btnSend;
    /**
     * "A" means rent and "B" means return; clickRent and clickReturn set it, and isValid and
     * sendData read it to decide which fields are required and sent.
     */
    String operationType; // 操作類型
    Spinner spnIdType;
    /**
     * sendData takes the code at the spinner's selected position, so each index here must match
     * the spinner entry at the same position.
     */
    ArrayList<String> idTypeNoAryLst;   // 證號類型編號
    ArrayList<String> siteList; // 站台
    String hospitalID;      //院區
    /**
     * isValid rebuilds this text on every call, and the Send handler shows it when validation
     * fails.
     */
    String errorMessage = "";
    ProgressDialog progressDialog;

    /**
     * Request codes let onActivityResult tell the family-list result apart from the two QR scans,
     * so all three values must stay distinct.
     */
    int FAMILY_REQUEST_CODE = 5;
    int WHEEL_SCAN_REQUEST_CODE = 100, COUNTER_SCAN_REQUEST_CODE = 200;
    ImageButton imgBtnWheelScan, imgBtnCounterScan;
    ConstraintLayout conLytInputArea;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wheel_chair);

        // Needs extras on the intent, or getExtras returns null; a missing "hospital" key gives an
        // empty string.
        hospitalID = getIntent().getExtras().getString("hospital", "");
        siteList = new ArrayList<>();
        // An anonymous ArrayList subclass whose instance initializer copies the string-array
        // resource into the list.
        idTypeNoAryLst = new ArrayList<String>(){
            {
                addAll(Arrays.asList(getResources().getStringArray(R.array.wheel_chair_id_type_no_array)));
            }
        };

        spnIdType = findViewById(R.id.spnIdType);
        // Starts the ID type on the second spinner entry (index 1).
        spnIdType.setSelection(1);

        btnRent = findViewById(R.id.btnRent);
        btnReturn = findViewById(R.id.btnReturn);
        btnBack = findViewById(R.id.btnBack);
        btnFamily = findViewById(R.id.btnFamily);
        btnSend = findViewById(R.id.btnSend);
        
        imgBtnWheelScan = findViewById(R.id.imgBtnWheelScan);
        imgBtnCounterScan = findViewById(R.id.imgBtnCounterScan);

        edtCounterId = findViewById(R.id.edtCounterId);
        edtWheelChairId = findViewById(R.id.edtWheelChairId);
        edtIdNo = findViewById(R.id.edtIdNo);
        edtTel = findViewById(R.id.edtTel);

        conLytInputArea = findViewById(R.id.conLytInputArea);

        btnRent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickRent();
            }
        });
        btnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickReturn();
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btnFamily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFamily();
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValid()) {
                    loadCounter();
                } else {
                    showAlertDialog(errorMessage);
                }
            }
        });

        imgBtnWheelScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanQR(WHEEL_SCAN_REQUEST_CODE);
            }
        });

        imgBtnCounterScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scanQR(COUNTER_SCAN_REQUEST_CODE);
            }
        });

        // Simulates a Rent click so the screen opens in rent mode and operationType is set before
        // isValid or sendData can call equals on it.
        btnRent.performClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The parent only receives results for request codes this activity does not handle itself.
        if (requestCode != WHEEL_SCAN_REQUEST_CODE &&
                requestCode != COUNTER_SCAN_REQUEST_CODE &&
                requestCode != FAMILY_REQUEST_CODE) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // The ZXing result carries the scanned text; it is only read for the two scan codes.
        IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == WHEEL_SCAN_REQUEST_CODE) {
                String wheelId = result.getContents();
                edtWheelChairId.setText(wheelId);
            } else if (requestCode == COUNTER_SCAN_REQUEST_CODE) {
                String counterId = result.getContents();
                edtCounterId.setText(counterId);
            }else if(requestCode==this.FAMILY_REQUEST_CODE){
                Bundle extras = data.getExtras();
                String idType = extras.getString("IDType");
                // The family list returns a 1-based ID type while the spinner is 0-based, so "2"
                // selects position 1.
                int idTypePos =Integer.parseInt(idType);
                spnIdType.setSelection(idTypePos-1);
                edtIdNo.setText(extras.getString("IDNumber"));
            }
        }
    }

    /**
     * Checks the counter first. Status "N" shows the server message and stops; any other status
     * goes on to sendData. Malformed JSON shows an error message, after the progress dialog is
     * dismissed.
     */
    private void loadCounter() {
        // The dialog stays up until the handler below runs and dismisses it.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        CWA01 webServices = new CWA01();
        // A one-element array gives the worker thread and the handler lambda a shared, mutable
        // slot, since captured locals must be effectively final.
        String sResponse[] = {""};
        // Created on the main thread, this handler runs its callback there once the worker posts
        // its message, so touching views and dialogs is allowed; returning true marks the message
        // as handled.
        final Handler handler = new Handler(message -> {
            progressDialog.dismiss();
            try {
                JSONObject obj = new JSONObject(sResponse[0]);
                String isSuccess = obj.getString("isSuccess");

                JSONObject resultList = obj.getJSONObject("resultList");
                String status = resultList.getString("status");
                String statusMsg = resultList.getString("msg");

                // Only status "N" stops the flow. Any other value, including an empty one, goes on
                // to sendData, which opens its own progress dialog.
                if (status.equals("N")) {
                    showAlertDialog(statusMsg);
                } else {
                    sendData();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showAlertDialog("伺服器回應錯誤，請稍後再試");
            }
            return true;
        });
        Thread thread = new Thread() {
            public void run() {
                final String counterId = edtCounterId.getText().toString();
                // Runs the network call off the main thread with the hospital, the fixed language
                // "zh-TW", the counter ID and a fresh auth key.
                sResponse[0] = webServices.WA01(hospitalID, "zh-TW",counterId, CMD5.getAuthKey());
                handler.sendEmptyMessage(0);
            }
        };
        thread.start();
    }

    private void sendData() {
        progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        CWA02 webServices = new CWA02();
        String sResponse[] = {""};
        final Handler handler = new Handler(message -> {
            progressDialog.dismiss();
            try {
                JSONObject obj = new JSONObject(sResponse[0]);
                String isSuccess = obj.getString("isSuccess");
                String resultMessage = obj.getString("message");

                JSONObject resultList = obj.getJSONObject("resultList");
                String status = resultList.getString("status");
                String statusMsg = resultList.getString("msg");

                // The server's msg is shown whatever the status is, so success and failure both
                // end in this dialog.
                showAlertDialog(statusMsg);
            } catch (JSONException e) {
                e.printStackTrace();
                showAlertDialog("伺服器回應錯誤，請稍後再試");
            }
            return true;
        });
        Thread thread = new Thread() {
            public void run() {
                final String wheelId = edtWheelChairId.getText().toString();
                // Puts a hyphen after the first character, for example "A123" becomes "A-123".
                // charAt(0) needs a non-empty ID, which isValid ensures before this point.
                final String wheelIdIsFormat = wheelId.charAt(0) + "-" + wheelId.substring(1);
                // Return mode ("B") sends an empty ID type, ID number and phone, because those
                // inputs are hidden; rent mode reads them from the form.
                final String idType = (operationType.equals("B") ? "" : idTypeNoAryLst.get(spnIdType.getSelectedItemPosition()));
                final String idNo = (operationType.equals("B") ? "" : edtIdNo.getText().toString());
                final String phone = (operationType.equals("B") ? "" : edtTel.getText().toString());
                // The timestamp comes from getCurrentTime and the counter ID is read again from
                // its field.
                sResponse[0] = webServices.WA02("G", hospitalID, "zh-TW",
                        wheelIdIsFormat, operationType, idType,
                        idNo, phone, getCurrentTime(),
                        edtCounterId.getText().toString(), CMD5.getAuthKey());
                handler.sendEmptyMessage(0);
            }
        };
        thread.start();
    }

    /**
     * The dialog cannot be cancelled by tapping outside it; the confirm button does nothing more
     * than close it.
     */
    private void showAlertDialog(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder
                .setMessage(msg)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setCancelable(false);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The given request code is returned in onActivityResult. The scan is limited to QR codes and
     * uses camera 0 with orientation unlocked.
     */
    private void scanQR(int requestCode) {
        IntentIntegrator integrator = new IntentIntegrator(this);

        integrator.setRequestCode(requestCode);
        integrator.setDesiredBarcodeFormats("QR_CODE");
        integrator.setCameraId(0);
        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }

    private void clickRent() {
        operationType = "A";
        btnRent.setBackgroundResource(R.drawable.button_wheel_chair_rent_click);
        btnRent.setTextColor(Color.parseColor("#FFFFFF"));

        btnReturn.setBackgroundResource(R.drawable.button_wheel_chair_return_unclick);
        btnReturn.setTextColor(Color.parseColor("#F8A022"));

        // Rent mode shows the ID and phone inputs, which isValid then requires.
        conLytInputArea.setVisibility(View.VISIBLE);
    }

    private void clickReturn() {
        operationType = "B";
        btnRent.setBackgroundResource(R.drawable.button_wheel_chair_rent_unclick);
        btnRent.setTextColor(Color.parseColor("#F8A022"));

        btnReturn.setBackgroundResource(R.drawable.button_wheel_chair_return_click);
        btnReturn.setTextColor(Color.parseColor("#FFFFFF"));

        // Return mode hides the inputs, and isValid and sendData skip the ID and phone.
        conLytInputArea.setVisibility(View.GONE);
    }

    /**
     * Picks the renter from the family list (M04_I08 mode 5, 租借輪椅); onActivityResult reads back
     * IDType and IDNumber.
     */
    private void openFamily() {
        Intent intent = new Intent(this, M04_I08_Reg_Query_User.class);
        intent.putExtra("hospital", hospitalID);
        intent.putExtra("Flag_Query", 5);
        startActivityForResult(intent, FAMILY_REQUEST_CODE);
    }

    View.OnClickListener mOnClickListener = (v) -> v.getId();

    private String getCurrentTime() {
        // Produces a 14-digit string of year, month, day, hour (24-hour), minute and second with
        // no separators, taken from the device clock.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.TAIWAN);
        Date date = Calendar.getInstance().getTime();
        return dateFormat.format(date);
    }

    /**
     * Collects one message line for each missing field instead of stopping at the first, and the
     * input is valid only when nothing was added. In return mode only the wheelchair and counter
     * IDs are required: an empty counter gives the single line "請掃描或輸入櫃台編號".
     */
    private boolean isValid() {
        errorMessage = "";

        if (edtWheelChairId.getText().toString().equals("")) {
            errorMessage += "請掃描或輸入輪椅編號\n";
        }

        if (edtCounterId.getText().toString().equals("")) {
            errorMessage += "請掃描或輸入櫃台編號\n";
        }

        if (edtIdNo.getText().toString().equals("") && !operationType.equals("B")) {
            errorMessage += "請輸入證件號碼\n";
        }

        if (edtTel.getText().toString().equals("") && !operationType.equals("B")) {
            errorMessage += "請輸入聯絡電話\n";
        }

        return errorMessage.equals("");
    }
}

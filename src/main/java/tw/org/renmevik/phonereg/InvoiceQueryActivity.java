/*
 * Shows the invoices of one person for a date range, one hospital at a time. The previous screen
 * supplies the hospital names and ids, the id number, the name and the dates. Choosing a hospital
 * in the spinner calls loadInvoice. It runs web service WS120 on a worker thread, which fills six
 * parallel lists from the JSON reply and then signals a Handler on the main thread. The Handler
 * either binds the rows to InvoiceQueryListAdapter and shows the price total, or shows the server
 * message. Tapping a row opens InvoiceQueryDetailActivity with that row's ids.
 */
package tw.org.renmevik.phonereg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceQueryActivity extends AppCompatActivity {
//回傳醫院名稱Array,醫院代碼Array
    ArrayList<String> aryLstSpinnerContent = new ArrayList<String>();
    ArrayList<String> aryLstHospitalId = new ArrayList<String>();
    /**
     * These four values go unchanged into every WS120 call.
     */
    String id = "";
    String name = "";
    String BgnDat = "";
    String EndDat = "";
//元件
    Spinner spnHospital;
    ListView listView;
    Button btnBack;
    ProgressDialog progressDialog;

    TextView txvNameAndId;
    TextView txvTotalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_invoice_query);
        //取得前頁資料
        aryLstSpinnerContent = getIntent().getStringArrayListExtra("sAryName");
        aryLstHospitalId = getIntent().getStringArrayListExtra("sAryId");
        id = getIntent().getStringExtra("idNo");
        name = getIntent().getStringExtra("name");
        BgnDat = getIntent().getStringExtra("BgnDat");
        EndDat = getIntent().getStringExtra("EndDat");

        Log.d("demoId", id);
        Log.d("demoBgnDat", BgnDat);
        Log.d("demoEndDat", EndDat);
        for (String data : aryLstSpinnerContent) {Log.d("demoSpinnerContent", data);}
        for (String data : aryLstHospitalId) {Log.d("demoHospitalId", data);}

        txvNameAndId = (TextView) findViewById(R.id.txvNameAndId);
        // Masks the id after its first five characters, e.g. "A123456789" shows as "A1234*****".
        // The id must have at least five characters or substring throws.
        txvNameAndId.setText("姓名: " +name + " " + id.substring(0,5) +"*****");

        txvTotalPrice = (TextView) findViewById(R.id.txvTotalPrice);

        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(mClickListener);

        listView = (ListView) findViewById(R.id.listView);

        spnHospital = (Spinner) findViewById(R.id.spnHospital);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(InvoiceQueryActivity.this, android.R.layout.simple_spinner_dropdown_item, aryLstSpinnerContent);
        spnHospital.setAdapter(adapter);
        // A Spinner reports its initial selection once it is laid out, so the first hospital loads
        // without a tap.
        spnHospital.setOnItemSelectedListener(mItemSelectedListener);


    }

    View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnBack:
                    InvoiceQueryActivity.super.onBackPressed();
                    break;
            }
        }

    };

    AdapterView.OnItemSelectedListener mItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The spinner position indexes the id list, which runs parallel to the names shown.
            loadInvoice(aryLstHospitalId.get(position));
        }
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }

    };

    /**
     * Each call builds fresh local lists, so rows from one hospital never mix with another. The
     * local aryLstHospitalId shadows the field and is filled from the reply's V6 values, not from
     * the selected id.
     */
    private void loadInvoice(final String hospitalId){
        final ArrayList<String> aryLstClinicId = new ArrayList<String>();
        final ArrayList<String> aryLstDate = new ArrayList<String>();
        final ArrayList<String> aryLstClinicType = new ArrayList<String>();
        final ArrayList<String> aryLstInvoicePrice = new ArrayList<String>();
        final ArrayList<String> aryLstInvoiceId = new ArrayList<String>();
        final ArrayList<String> aryLstHospitalId = new ArrayList<String>();

        // A one-element array lets the worker thread pass the server message to the Handler,
        // because anonymous classes can only capture effectively final locals.
        final String[] message = new String[1];
        progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

        final CCallWebServices come = new CCallWebServices();

        // The Handler binds to the looper of the calling thread. loadInvoice runs from the spinner
        // listener on the main thread, so handleMessage may touch views.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The loading dialog is dismissed before either branch, so it closes on success
                // and on failure.
                progressDialog.dismiss();
                // A reply that comes after the screen is gone (e.g. rotated) has nowhere to show
                if (isDestroyed()) return true;

                // The outcome depends on the row count, not on the message. An empty resultList or
                // a JSON error leads to the else branch.
                if (aryLstInvoiceId.size() > 0)
                {
                    InvoiceQueryListAdapter invoiceQueryListAdapter = new InvoiceQueryListAdapter(InvoiceQueryActivity.this, aryLstDate, aryLstClinicType, aryLstInvoicePrice);

                    // Prices arrive as strings and are summed as ints, e.g. "150" and "320" give
                    // "合計 470". A non-integer price makes parseInt throw.
                    int totalPrice = 0;
                    for (String data : aryLstInvoicePrice){
                        totalPrice = totalPrice + Integer.parseInt(data);
                    }
                    txvTotalPrice.setText("合計 " + String.valueOf(totalPrice));

                    listView.setVisibility(View.VISIBLE);
                    listView.setAdapter(invoiceQueryListAdapter);
                    // The list rows use the same order as the parallel lists, so a row position
                    // picks the matching hospital, clinic and invoice id.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            Intent go = new Intent(InvoiceQueryActivity.this, InvoiceQueryDetailActivity.class);
                            go.putExtra("hospitalId", aryLstHospitalId.get(position));
                            go.putExtra("clinicId", aryLstClinicId.get(position));
                            go.putExtra("invoiceId", aryLstInvoiceId.get(position));
                            InvoiceQueryActivity.this.startActivity(go);
                        }
                    });


                }
                else
                {
                    // If the JSON failed to parse before the "message" key was read, message[0] is
                    // still null here.
                    showAlertDialog(message[0]);
                    // Hides the rows of a previously selected hospital and clears its total.
                    listView.setVisibility(View.GONE);
                    txvTotalPrice.setText("");
                }
                return true;
            }
        });

        // The network call runs off the main thread, and only the Handler touches views.
        new Thread()
        {
            public void run()
            {
                String b64Result = come.WS120(hospitalId, id, BgnDat, EndDat);
                try
                {
                    // The reply is parsed directly as JSON text.
                    JSONObject responseObject = new JSONObject(b64Result);
                    message[0] = responseObject.getString("message");
                    JSONArray resultList = responseObject.getJSONArray("resultList");

                    // Keys V1 to V6 map to clinic id, date, clinic type, price, invoice id and
                    // hospital id. All six are read before any add, so a missing key throws before
                    // a partial row and the lists stay the same length.
                    for (int i = 0; i < resultList.length(); i++)
                    {
                        String clinicIdData = resultList.getJSONObject(i).getString("V1");
                        String dateData = resultList.getJSONObject(i).getString("V2");
                        String clinicTypeData = resultList.getJSONObject(i).getString("V3");
                        String priceData = resultList.getJSONObject(i).getString("V4");
                        String invoiceIdData = resultList.getJSONObject(i).getString("V5");
                        String hospitalIdData = resultList.getJSONObject(i).getString("V6");

                        aryLstClinicId.add(clinicIdData);
                        aryLstDate.add(dateData);
                        aryLstClinicType.add(clinicTypeData);
                        aryLstInvoiceId.add(invoiceIdData);
                        aryLstHospitalId.add(hospitalIdData);
                        aryLstInvoicePrice.add(priceData);
                    }
                }
                catch (JSONException e1) {Log.e("errorGetInvoice", e1.toString());}
                // Sent whether or not parsing succeeded, so the dialog always closes and the UI
                // always updates.
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a loading dialog that may still be showing so it does not outlive the
        // activity's window.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * The dialog is not cancelable, so only the confirm button closes it, and that button does
     * nothing more.
     */
    private void showAlertDialog(String msg)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setMessage(msg).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        }).setCancelable(false);

        dialog.create().show();
    }

}

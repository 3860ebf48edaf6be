/*
 * Shows one person's invoices for each hospital. The hospital names and IDs, the person's ID and
 * name, and a date range arrive as intent extras, and the names fill a spinner. Each spinner
 * selection calls loadInvoice, which fills local parallel lists on a worker thread and then posts
 * to a main-thread Handler. The handler either shows the service message or fills the list and the
 * total. Tapping a row opens InvoiceQueryDetailActivity with the selected hospital's ID and that
 * row's clinic and invoice IDs, and onDestroy dismisses the latest progress dialog.
 */
package tw.org.renmevik.phonereg.M28_Invoice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.org.renmevik.phonereg.M28_Invoice.BaseClass.CWS120_Invoice;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class InvoiceQueryActivity extends AppCompatActivity {

    /**
     * Spinner labels, aligned by index with aryLstHospitalId, so a spinner position picks the
     * hospital ID at the same index; onCreate replaces both lists with the intent extras.
     */
    ArrayList<String> aryLstSpinnerContent = new ArrayList<>();
    ArrayList<String> aryLstHospitalId = new ArrayList<>();
    Spinner spnHospital;
    TextView txvNameAndId, txvTotalPrice;
    ListView listView;
    Button btnBack;

    //接收
    String id_2 = "";
    String name = "";
    String BgnDat = "";
    String EndDat = "";

    /**
     * Each load replaces this with its own dialog, and onDestroy dismisses whichever one is held
     * last.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_query);


        aryLstSpinnerContent = getIntent().getStringArrayListExtra("sAryName");
        aryLstHospitalId = getIntent().getStringArrayListExtra("sAryId");
        // These logs read index 0, so both lists must hold at least one entry when the screen
        // opens.
        CCommonAPI.DLog("aryLstSpinnerContent", aryLstSpinnerContent.get(0));
        CCommonAPI.DLog("aryLstHospitalId", aryLstHospitalId.get(0));

        // The person ID and the date range are passed unchanged to every invoice request.
        id_2 = getIntent().getStringExtra("idNo");
        name = getIntent().getStringExtra("name");
        BgnDat = getIntent().getStringExtra("BgnDat");
        EndDat = getIntent().getStringExtra("EndDat");
        CCommonAPI.DLog("demoId", id_2);
        CCommonAPI.DLog("demoBgnDat", BgnDat);
        CCommonAPI.DLog("demoEndDat", EndDat);

        for (String Temp : aryLstSpinnerContent) {
            CCommonAPI.DLog("demoSpinnerContent", Temp);
        }
        for (String Temp : aryLstHospitalId) {
            CCommonAPI.DLog("demoHospitalId", Temp);
        }

        txvNameAndId = (TextView) findViewById(R.id.txvNameAndId);
        // Only the first five characters of the ID are shown, followed by five asterisks, so the
        // ID must have at least five characters; for example, a ten-character ID shows its first
        // five characters and then *****.
        txvNameAndId.setText("姓名: " + name + " " + id_2.substring(0, 5) + "*****");
        txvTotalPrice = (TextView) findViewById(R.id.txvTotalPrice);
        listView = (ListView) findViewById(R.id.listView);

        spnHospital = (Spinner) findViewById(R.id.spnHospital);

        ArrayAdapter adapterList = new ArrayAdapter<String>(InvoiceQueryActivity.this, android.R.layout.simple_spinner_dropdown_item, aryLstSpinnerContent);
        spnHospital.setAdapter(adapterList);
        // The spinner also reports its first selection after layout, so the first hospital's
        // invoices load without a tap.
        spnHospital.setOnItemSelectedListener(mItemSelectedListener);
    }

    AdapterView.OnItemSelectedListener mItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View v, int position,
                                   long id) {
            // The position is used as an index into the parallel hospital ID list.
            loadInvoice(aryLstHospitalId.get(position));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    };

    /**
     * Each call builds fresh result lists, so rows from an earlier selection never mix in. The
     * worker fills the lists and only then sends the message, and the handler reads them on the
     * main thread after that hand-off.
     */
    private void loadInvoice(String hospitalId) {
        ArrayList<String> aryLstClinicId = new ArrayList<>();
        ArrayList<String> aryLstDate = new ArrayList<>();
        ArrayList<String> aryLstClinicType = new ArrayList<>();
        ArrayList<String> aryLstInvoicePrice = new ArrayList<>();
        ArrayList<String> aryLstInvoiceId = new ArrayList<>();
        ArrayList<String> aryLstHospitalId_tmp = new ArrayList<>();

        // A one-element array lets the worker thread set the service message that the handler
        // later reads. It stays null if parsing fails before the message field is read.
        final String[] message = new String[1];

        progressDialog = ProgressDialog.show(InvoiceQueryActivity.this, "", getString(R.string.loading), true);
        final CWS120_Invoice webServices = new CWS120_Invoice();

        // The handler is built on the main thread, because this method runs from the spinner
        // callback, so handleMessage may touch views.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                progressDialog.dismiss();
                // A reply that comes after the screen is gone (e.g. rotated) has nowhere to show
                if (isDestroyed()) return true;

                // No invoice IDs means an empty result or a parse error, so the service message is
                // shown and the list and total are cleared.
                if (aryLstInvoiceId.size() <= 0) {
                    showAlertDialog(message[0]);
                    listView.setVisibility(View.GONE);
                    txvTotalPrice.setText("");
                } else {
                    InvoiceQueryListAdapter adapter = new InvoiceQueryListAdapter(InvoiceQueryActivity.this, aryLstDate, aryLstClinicType, aryLstInvoicePrice);

                    // Each price must be an integer string; for example, "120" and "80" sum to 200
                    // and show as 合計 200.
                    Integer tmpSum = 0;
                    for (String temp : aryLstInvoicePrice) {
                        tmpSum = tmpSum + Integer.parseInt(temp);
                    }
                    txvTotalPrice.setText("合計 " + String.valueOf(tmpSum));

                    listView.setVisibility(View.VISIBLE);
                    listView.setAdapter(adapter);

                    // The listener is set again on each load and captures this load's lists, so
                    // click positions match the rows just shown.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent i = new Intent(InvoiceQueryActivity.this, InvoiceQueryDetailActivity.class);
                            // The hospital ID comes from the current spinner selection, not from
                            // the row's own data.
                            i.putExtra("hospitalId", aryLstHospitalId.get(spnHospital.getSelectedItemPosition()));
                            CCommonAPI.DLog("Hos",aryLstHospitalId.toString());
                            CCommonAPI.DLog("Selected", String.valueOf(spnHospital.getSelectedItemPosition()));
                            CCommonAPI.DLog("Selected", aryLstHospitalId.get(spnHospital.getSelectedItemPosition()));
                            i.putExtra("clinicId", aryLstClinicId.get(position));
                            i.putExtra("invoiceId", aryLstInvoiceId.get(position));
                            startActivity(i);
                        }
                    });
                }
                return true;
            }
        });

        Thread trd = new Thread() {
            public void run() {
                // The service call runs on this worker thread, and its JSON reply must carry
                // message and resultList.
                String result = webServices.WS120(hospitalId, id_2, BgnDat, EndDat);

                try {
                    JSONObject jsonData = new JSONObject(result);
                    message[0] = jsonData.getString("message");
                    JSONArray rowsArray = jsonData.getJSONArray("resultList");

                    // Fields V1 to V5 of each row are the clinic ID, date, clinic type, price and
                    // invoice ID. Each is appended at the same index, so index i of every list
                    // describes one invoice.
                    for (int i = 0; i < rowsArray.length(); i++) {
                        String clinicId = rowsArray.getJSONObject(i).getString("V1");
                        String date = rowsArray.getJSONObject(i).getString("V2");
                        String clinicType = rowsArray.getJSONObject(i).getString("V3");
                        String invoicePrice = rowsArray.getJSONObject(i).getString("V4");
                        String invoiceId = rowsArray.getJSONObject(i).getString("V5");
                        String hospitalId = rowsArray.getJSONObject(i).getString("V6");

                        aryLstClinicId.add(clinicId);
                        aryLstDate.add(date);
                        aryLstClinicType.add(clinicType);
                        aryLstInvoiceId.add(invoiceId);
                        aryLstHospitalId_tmp.add(hospitalId);
                        aryLstInvoicePrice.add(invoicePrice);
                    }

                } catch (JSONException e) {
                    CCommonAPI.ELog("errorGetInvoice", e.toString());
                }
                // This is sent even after a parse error, so the handler always runs and closes the
                // progress dialog, keeping any rows read before the error.
                handler.sendEmptyMessage(0);
            }
        };

        trd.start();
    }

    @Override
    protected void onDestroy() {
        // The field is null until the first load starts.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Shows msg in a dialog that is not cancelable, so only its confirm button closes it.
     */
    private void showAlertDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(msg)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                    }
                })
                .setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}

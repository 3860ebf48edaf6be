/*
 * Shows the detail text of one invoice. onCreate reads the hospital, clinic and invoice IDs from
 * the intent and calls loadInvoiceDetail at once. That method calls the detail service on a worker
 * thread and keeps the EXPORT text of the reply. It then hands over to a main-thread Handler,
 * which either writes the text into txvInvoiceId line by line or shows the service message in a
 * dialog.
 */
package tw.org.renmevik.phonereg.M28_Invoice;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.org.renmevik.phonereg.M28_Invoice.BaseClass.CWS121_InvoiceDetail;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class InvoiceQueryDetailActivity extends AppCompatActivity {

    Button btnBack;
    TextView txvInvoiceId;

    String hospitalId = "";
    String clinicId = "";
    String invoiceId = "";
    /**
     * Holds the parts of the last loaded EXPORT text, split for display.
     */
    String[] sArydumData;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_query_detail);

        hospitalId = getIntent().getStringExtra("hospitalId");
        clinicId = getIntent().getStringExtra("clinicId");
        invoiceId = getIntent().getStringExtra("invoiceId");
        CCommonAPI.DLog("hospitalId", hospitalId);

        txvInvoiceId = (TextView) findViewById(R.id.txvInvoiceId);
        btnBack = (Button) findViewById(R.id.btnBack);

        // Behaves the same as the system back action and returns to the previous screen.
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loadInvoiceDetail(hospitalId, clinicId, invoiceId);
    }

    /**
     * opdno and rcpno receive the clinic ID and the invoice ID. One-element arrays carry the
     * results from the worker thread to the handler.
     */
    private void loadInvoiceDetail(String hospitalId, String opdno, String rcpno) {
        String[] message = new String[1];
        String[] dumData = new String[1];

        progressDialog = ProgressDialog.show(InvoiceQueryDetailActivity.this, "", getString(R.string.loading), true);
        final CWS121_InvoiceDetail webServices = new CWS121_InvoiceDetail();

        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                progressDialog.dismiss();
                // Any non-empty text counts as success; otherwise, for example when resultList was
                // empty, the service message is shown.
                if (dumData[0] != null && !dumData[0].equals("")) {
                    CCommonAPI.DLog("dumData", dumData[0]);
                    // Runs of commas and semicolons separate the parts; for example, "A,B;;C"
                    // gives A, B and C, each appended on its own line after any text already
                    // shown.
                    sArydumData = dumData[0].split("[,;]+");

                    for (String temp : sArydumData) {
                        txvInvoiceId.append(temp + "\n");
                    }
                } else {
                    showAlertDialog(message[0]);
                }
                return true;
            }
        });

        Thread trd = new Thread() {
            public void run() {
                String result = webServices.WS121(hospitalId, opdno, rcpno);

                try {
                    JSONObject jsonData = new JSONObject(result);
                    message[0] = jsonData.getString("message");
                    JSONArray rowsArray = jsonData.getJSONArray("resultList");

                    // Each row overwrites dumData, so only the last row's EXPORT text is kept.
                    for (int i = 0; i < rowsArray.length(); i++) {
                        String data = rowsArray.getJSONObject(i).getString("EXPORT");
                        dumData[0] = data;
                    }
                } catch (JSONException e) {
                    CCommonAPI.ELog("errorGetInvoice", e.toString());
                    // When the reply had no readable message, the parse error text is used
                    // instead, so the dialog has something to show.
                    if (message[0] == null) message[0] = e.getMessage();
                }
                // This is sent in every case, so the handler always closes the progress dialog.
                handler.sendEmptyMessage(0);
            }
        };

        trd.start();
    }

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

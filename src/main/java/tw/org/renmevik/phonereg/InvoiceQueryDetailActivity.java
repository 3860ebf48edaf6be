/*
 * Loads and shows the detail of one invoice. The hospital, clinic and invoice ids come from the
 * list screen. WS121 runs on a worker thread, which stores the reply's EXPORT text and message in
 * one-element arrays and then signals a main-thread Handler. The Handler splits the text on commas
 * and semicolons and appends each piece as its own line, or shows the message when no text came
 * back. sArydumData keeps the split pieces after display.
 */
package tw.org.renmevik.phonereg;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceQueryDetailActivity extends AppCompatActivity {

    Button btnBack;
    ProgressDialog progressDialog;
    TextView txvInvoiceId;
    String hospitalId = "";
    String clinicId = "";
    String invoiceId = "";
    /**
     * The split uses "[,;]+", so runs of separators collapse, e.g. "A,B;;C" gives A, B and C.
     */
    String[] sArydumData;   //總先存在dumData, 再用逗號及分號分開

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_invoice_query_detail);

        hospitalId = getIntent().getStringExtra("hospitalId");
        clinicId = getIntent().getStringExtra("clinicId");
        invoiceId = getIntent().getStringExtra("invoiceId");

        txvInvoiceId = (TextView) findViewById(R.id.txvInvoiceId);

        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(mClickListener);

        // The query starts immediately, so the screen fills as soon as the reply arrives.
        loadInvoiceDetail(hospitalId, clinicId, invoiceId);
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnBack:
                    InvoiceQueryDetailActivity.super.onBackPressed();
                    break;
            }
        }

    };

    /**
     * The parameters opdno and rcpno receive the clinic id and the invoice id from onCreate, in
     * that order.
     */
    private void loadInvoiceDetail(final String hospitalId, final String opdno, final String rcpno){
        final String[] message = new String[1];
        // One-element arrays carry the worker thread's results to the Handler, because captured
        // locals must be effectively final.
        final String[] dumData = new String[1];

        progressDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

        final CCallWebServices come = new CCallWebServices();

        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                progressDialog.dismiss();

                // Null covers a JSON error or an empty resultList; an empty EXPORT string also
                // counts as no data.
                if (dumData[0] != null && !(dumData[0].equals(""))){
                    sArydumData = dumData[0].split("[,;]+");
                    for(String data: sArydumData){
                        // append adds to any text already in the view rather than replacing it.
                        txvInvoiceId.append(data + "\n");
                    }
                }
                else{
                    showAlertDialog(message[0]);
                }
                return true;
            }
        });

        new Thread()
        {
            public void run()
            {
                String b64Result = come.WS121(hospitalId, opdno, rcpno);
                try
                {
                    JSONObject responseObject = new JSONObject(b64Result);
                    message[0] = responseObject.getString("message");
                    JSONArray resultList = responseObject.getJSONArray("resultList");
                    // Each row overwrites dumData[0], so only the last row's EXPORT text is shown.
                    for (int i = 0; i < resultList.length(); i++)
                    {
                        String export = resultList.getJSONObject(i).getString("EXPORT");
                        dumData[0] = export;
                    }
                }
                catch (JSONException e1) {
                    Log.e("errorGetInvoice", e1.toString());
                    // A server message already read takes precedence; otherwise the exception text
                    // becomes the alert message.
                    if (message[0] == null) message[0] = e1.getMessage();
                }
                // Sent in every case so the loading dialog is always dismissed.
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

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

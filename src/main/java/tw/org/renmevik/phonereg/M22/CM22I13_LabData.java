/*
 * Fetches the mother's lab result rows on a worker thread, groups them into reports and lists one
 * row per report. A tap passes that report's rows to the detail screen. onCreate reads the extras
 * and wires the back button and the list click in initUI. It then calls getData, which shows a
 * loading dialog and starts the fetch. The Handler, made on the UI thread, closes the dialog and
 * then either shows the service's error through showMessageDlgAndBack or calls bindDatas to build
 * myReports. MyAdapter and goM22I14 both index myReports by list position.
 */
package tw.org.renmevik.phonereg.M22;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tw.org.renmevik.phonereg.M22.baseclass.CPrenatalVisitBasic;
import tw.org.renmevik.phonereg.M22.baseclass.CWS81;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

/**
 * The mother's prenatal lab reports (WS81, labit "OBSAPP"): the result rows are grouped into one
 * report per received date and lab code, newest first as the server sends them; a tap opens the
 * report's rows in CM22I14_LabData_Detail.
 */
public class CM22I13_LabData extends AppCompatActivity {
    private String chtno = "", idno = "", brndat = "", hospitalID = "", hospitalName = "";
    private CPrenatalVisitBasic myPrenatalBasic;

    /**
     * Set on the worker thread and read only by bindDatas, which runs after the Handler has found
     * no error.
     */
    private List<CWS81> myDataList;
    /** One entry per report: its rows, in the order they came. */
    private final List<ArrayList<CWS81>> myReports = new ArrayList<ArrayList<CWS81>>();
    private AlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m22i13_layout_lab_data);

        getBundleData();
        initUI();
        getData();
    }

    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        chtno = bundle.getString("chtno");
        idno = bundle.getString("idno");
        brndat = bundle.getString("brndat");
        hospitalID = bundle.getString("hospitalID");
        hospitalName = bundle.getString("hospitalName");
        myPrenatalBasic = (CPrenatalVisitBasic) bundle.getSerializable("PrenatalBasic");
    }

    private void initUI() {
        ((Button) findViewById(R.id.btn_m22i13_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((ListView) findViewById(R.id.lv_m22i13_datas)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                goM22I14(position);
            }
        });
    }

    private void getData() {
        // Final so that the thread and the Handler share one instance: the thread fills it, and
        // the Handler reads its strErrorID and strErrMsg.
        final CWS81 myWebServices = new CWS81();

        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), getString(R.string.m22_load_exam_data));
        loadingDialog.show();

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;

                if (!myWebServices.strErrorID.equals("")) {
                    CCommonAPI.showMessageDlgAndBack(CM22I13_LabData.this, "", myWebServices.strErrMsg);
                    return;
                }
                bindDatas();
            }
        };

        new Thread() {
            @Override
            public void run() {
                myDataList = myWebServices.getWS81(hospitalID, idno, "", "OBSAPP");
                // Posted after myDataList is assigned, so the Handler never sees the list half
                // set.
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    private void bindDatas() {
        // LinkedHashMap keeps keys in first-seen order, so reports keep the server's order. For
        // example, rows (d1,CBC), (d1,CBC), (d1,UA), (d2,CBC) give three reports of 2, 1 and 1
        // rows.
        Map<String, ArrayList<CWS81>> reports = new LinkedHashMap<String, ArrayList<CWS81>>();
        for (CWS81 row : myDataList) {
            // The separator keeps the date and the lab code apart inside one key.
            String key = row.rcvdat + "|" + row.labit;
            ArrayList<CWS81> report = reports.get(key);
            // A report is opened only by the row that first has its key, so every report holds at
            // least one row.
            if (report == null) {
                report = new ArrayList<CWS81>();
                reports.put(key, report);
            }
            report.add(row);
        }
        // Cleared before refilling, so binding again does not append the reports twice.
        myReports.clear();
        myReports.addAll(reports.values());

        // The empty text shows only when no rows came back.
        findViewById(R.id.txt_m22i13_empty).setVisibility(myReports.isEmpty() ? View.VISIBLE : View.GONE);
        ((ListView) findViewById(R.id.lv_m22i13_datas)).setAdapter(new MyAdapter(this));
    }

    private void goM22I14(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("chtno", chtno);
        bundle.putString("idno", idno);
        bundle.putString("brndat", brndat);
        bundle.putString("hospitalID", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        // position is the tapped row, the same index into myReports that the adapter used; the
        // ArrayList travels as a Serializable extra.
        bundle.putSerializable("myWS81", myReports.get(position));

        Intent intent = new Intent();
        intent.putExtras(bundle);
        // If the detail screen is already in the task, the activities above it are closed and that
        // instance is reused.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, CM22I14_LabData_Detail.class);
        startActivity(intent);
    }

    private class MyAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return myReports.size();
        }

        @Override
        public Object getItem(int position) {
            return myReports.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a new row is inflated; a recycled one is fully refilled below, both text and
            // colour.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m22i13_row_lab, null);
            }
            // get(0) exists because bindDatas never makes an empty report, and every row of a
            // report shares rcvdat and labit. An empty LABNMABV falls back to the raw lab code,
            // and even positions get the colorm22rowsingleodd colour.
            CWS81 first = myReports.get(position).get(0);
            ((TextView) convertView.findViewById(R.id.txt_m22i13_row_date))
                    .setText(CCommonAPI.dateFormat(CM22I13_LabData.this, first.rcvdat, "yyyy/MM/dd"));
            ((TextView) convertView.findViewById(R.id.txt_m22i13_row_name))
                    .setText(first.LABNMABV.equals("") ? first.labit : first.LABNMABV);
            ((LinearLayout) convertView.findViewById(R.id.ll_m22i13_row)).setBackgroundColor(getResources().getColor(
                    position % 2 == 0 ? R.color.colorm22rowsingleodd : R.color.colorm22rowsingleeven));
            return convertView;
        }
    }
}

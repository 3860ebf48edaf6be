/*
 * Shows a patient's prescriptions for one hospital in a list and opens the QR screen for the one
 * the user picks. onCreate reads hospitalID and patNumber from the launching intent, then getData
 * fetches the list through CWSeRx01 on a worker thread and hands control back to the UI thread
 * through a Handler. The Handler either shows the static error message and goes back, or binds
 * M32I01Adapter to the ListView. The adapter reads thePrescriiptions by row position, and each
 * row's button passes that position to goM32I01Qr, which starts CM32I02_PrescriptionQR with the
 * chosen prescription.
 */
package tw.org.renmevik.phonereg.M32_Prescription;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import tw.org.renmevik.phonereg.M32_Prescription.Common.CM32Base;
import tw.org.renmevik.phonereg.M32_Prescription.DataClass.CPrescription;
import tw.org.renmevik.phonereg.M32_Prescription.WebServices.CWSeRx01;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

/**
 * 處方箋列表
 */
public class CM32I01_PrescriptionList extends CM32Base {

    /**
     * Filled by the worker thread in getData and read on the UI thread only after the Handler
     * message arrives, so the adapter and goM32I01Qr see the finished list; a list row's position
     * is also its index here.
     */
    private ArrayList<CPrescription> thePrescriiptions;
    /**
     * Patient number sent with the list request; it stays empty when the intent carries no
     * "patNumber" extra.
     */
    private String patNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before getBundleData and initData because they call findViewById;
        // getData runs last so the loading dialog and list view already exist.
        setContentView(R.layout.m32i01_activity_prescription_list);
        this.getBundleData();
        this.initData();
        this.getData();
    }

    protected void initData() {
        super.initUI();
    }

    @Override
    protected void getBundleData() {
        // The log tag joins the name of a throwaway anonymous class with its enclosing method's
        // name, here getBundleData.
        CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
        super.getBundleData();

        Bundle b = getIntent().getExtras();
        CCommonAPI.listAllBundle(b);

        // Both values default to an empty string when the key is absent; hospitalID is an
        // inherited field that getData and goM32I01Qr read later.
        this.hospitalID = b.getString("hospitalID", "");
        this.patNumber = b.getString("patNumber", "");

        findViewById(R.id.inc_bar_header);
        CCommonAPI.DLog("--End--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());

    }

    // 取得處方箋列表
    private void getData() {

        // The dialog is kept in the shared loadingDialog field so the Handler can dismiss it and
        // set it back to null once the request finishes.
        loadingDialog = CCommonAPI.showLoadingDialog(CM32I01_PrescriptionList.this, getLayoutInflater(), "");
        loadingDialog.show();

        // Created on the UI thread, so this no-argument Handler binds to that thread's looper and
        // handleMessage runs where views may be touched.
        Handler handlerUI = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;

                // CWSeRx01 reports failure through its static strErrMsg; any non-empty text shows
                // a dialog and leaves the screen instead of building the list.
                if (!CWSeRx01.strErrMsg.equals("")) {
                    CCommonAPI.showMessageDlgAndBack(CM32I01_PrescriptionList.this, "", CWSeRx01.strErrMsg);
                } else {
                    CM32I01_PrescriptionList.M32I01Adapter adapter = new CM32I01_PrescriptionList.M32I01Adapter(CM32I01_PrescriptionList.this);
                    ListView lv = (ListView) findViewById(R.id.lv_m32i01);
                    lv.setAdapter(adapter);
                }
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                // The network call runs off the UI thread; the empty message with what 0 is only a
                // signal, and the result travels through the field.
                thePrescriiptions = CWSeRx01.getPrescriptionList(hospitalID, patNumber);
                handlerUI.sendEmptyMessage(0);
            }
        };
        thread.start();

    }

    private void goM32I01Qr(int position) {
        // The adapter's row position is used directly as the index; the prescription and
        // hospitalID go under the "Prescription" and "hospitalID" keys that CM32I02_PrescriptionQR
        // reads in its getBundleData.
        CPrescription prescription = thePrescriiptions.get(position);

        Bundle b = new Bundle();
        Intent i = new Intent();
        i.setClass(this, CM32I02_PrescriptionQR.class);
        b.putSerializable("Prescription", prescription);
        b.putString("hospitalID", hospitalID);

        i.putExtras(b);

        startActivity(i);
    }

    /**
     * Caches one row's views so that a recycled row skips the findViewById lookups.
     */
    public final class M32I01ViewHolder {
        TextView txt_m32i01_row_hospital_name;
        TextView txt_m32i01_row_name;
        TextView txt_m32i01_row_dept;
        TextView txt_m32i01_row_date;
        TextView txt_m32i01_row_dr_name;
        Button btn_m32i01_prescription;

    }

    private class M32I01Adapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public M32I01Adapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            // Row count equals the list size, so an empty result gives a list with no rows.
            return thePrescriiptions.size();
        }

        /**
         * Rows read thePrescriiptions by position directly, so getItem and getItemId supply no
         * data.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {

            CM32I01_PrescriptionList.M32I01ViewHolder holder = null;

            // A null convertView means there is no row to recycle: inflate one and store its
            // holder in the tag; otherwise reuse the holder saved earlier.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m32i01_row_prescription, null);
                holder = new CM32I01_PrescriptionList.M32I01ViewHolder();

                holder.txt_m32i01_row_hospital_name = (TextView) convertView.findViewById(R.id.txt_m32i01_row_hospital_name);
                holder.txt_m32i01_row_name = (TextView) convertView.findViewById(R.id.txt_m32i01_row_name);
                holder.txt_m32i01_row_dept = (TextView) convertView.findViewById(R.id.txt_m32i01_row_dept);
                holder.txt_m32i01_row_date = (TextView) convertView.findViewById(R.id.txt_m32i01_row_date);
                holder.txt_m32i01_row_dr_name = (TextView) convertView.findViewById(R.id.txt_m32i01_row_dr_name);
                holder.btn_m32i01_prescription = (Button) convertView.findViewById(R.id.btn_m32i01_prescription);

                convertView.setTag(holder);
            } else
                holder = (CM32I01_PrescriptionList.M32I01ViewHolder) convertView.getTag();

            CPrescription tmpPrescription = thePrescriiptions.get(position);
            holder.txt_m32i01_row_hospital_name.setText(tmpPrescription.LOCNAME);
            // The patient name is shown in parentheses, e.g. a PTCNM of X becomes (X); the doctor
            // name below gets the m32_doctor string appended.
            holder.txt_m32i01_row_name.setText("(" + tmpPrescription.PTCNM + ")");
            holder.txt_m32i01_row_dept.setText(tmpPrescription.RGSDPTCNM);
            holder.txt_m32i01_row_date.setText(CCommonAPI.dateFormat(CM32I01_PrescriptionList.this, tmpPrescription.OPDVSDAT, "yyyy/MM/dd"));
            holder.txt_m32i01_row_dr_name.setText(tmpPrescription.DRCNM + getString(R.string.m32_doctor));
            // The listener is replaced on every bind because recycled rows move to new positions;
            // the captured final position makes the button open the prescription of the row it now
            // shows.
            holder.btn_m32i01_prescription.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goM32I01Qr(position);
                }
            });

            return convertView;
        }
    }

}

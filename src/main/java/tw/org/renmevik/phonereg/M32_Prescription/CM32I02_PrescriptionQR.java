/*
 * Shows one prescription's header details and a list of its barcode and QR code images. onCreate
 * first reads the prescription and hospitalID passed by CM32I01_PrescriptionList, then fills the
 * header from that prescription, then getData asks CWSeRx02 on a worker thread for the rows keyed
 * by the prescription's OPDNO. A Handler created on the UI thread dismisses the loading dialog and
 * either shows an error dialog and goes back or binds M32I02Adapter. Each row draws a CODE_39
 * barcode and one or two QR codes with ZXing, rebuilt every time the row is bound.
 */
package tw.org.renmevik.phonereg.M32_Prescription;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.ArrayList;

import tw.org.renmevik.phonereg.M32_Prescription.Common.CM32Base;
import tw.org.renmevik.phonereg.M32_Prescription.DataClass.CPrescription;
import tw.org.renmevik.phonereg.M32_Prescription.DataClass.CPrescriptionQR;
import tw.org.renmevik.phonereg.M32_Prescription.WebServices.CWSeRx01;
import tw.org.renmevik.phonereg.M32_Prescription.WebServices.CWSeRx02;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM32I02_PrescriptionQR extends CM32Base {

    /**
     * Set in getBundleData from the "Prescription" extra; initUI and getData both dereference it,
     * which is why getBundleData must run before them.
     */
    private CPrescription thePrescription;
    /**
     * Written by the worker thread and read only by the adapter, which the Handler creates after
     * the fetch completes.
     */
    private ArrayList<CPrescriptionQR> thePrescriiptionQR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m32i02_prescription_qr);
        // Order matters: the layout must exist for initUI's findViewById calls, and
        // thePrescription must be loaded before initUI and getData read it.
        this.getBundleData();
        this.initUI();
        this.getData();
    }

    @Override
    protected void initUI() {
        CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());

        super.initUI();

        TextView txt_m32i02_hospital_name = (TextView) findViewById(R.id.txt_m32i02_hospital_name);
        txt_m32i02_hospital_name.setText(thePrescription.LOCNAME);
        TextView txt_m32i02_name = (TextView) findViewById(R.id.txt_m32i02_name);
        txt_m32i02_name.setText("(" + thePrescription.PTCNM + ")");
        TextView txt_m32i02_dept = (TextView) findViewById(R.id.txt_m32i02_dept);
        txt_m32i02_dept.setText(thePrescription.RGSDPTCNM);

        TextView txt_m32i02_date = (TextView) findViewById(R.id.txt_m32i02_date);
        // OPDVSDAT is rendered with the yyyy/MM/dd pattern through CCommonAPI.dateFormat, the same
        // call the list screen uses for its rows.
        txt_m32i02_date.setText(CCommonAPI.dateFormat(this, thePrescription.OPDVSDAT, "yyyy/MM/dd"));

        TextView txt_m32i02_dr_name = (TextView) findViewById(R.id.txt_m32i02_dr_name);
        txt_m32i02_dr_name.setText(thePrescription.DRCNM + getString(R.string.m32_doctor));
    }

    @Override
    protected void getBundleData() {
        CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
        Bundle b = getIntent().getExtras();
        CCommonAPI.listAllBundle(b);

        // The cast relies on the sender storing a CPrescription under this key, as goM32I01Qr in
        // the list screen does.
        thePrescription = (CPrescription) b.getSerializable("Prescription");
        this.hospitalID = b.getString("hospitalID", "");
        CCommonAPI.DLog("--End--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
    }

    private void getData() {

        // Kept in the shared loadingDialog field so the Handler can dismiss it and clear it to
        // null when the fetch ends.
        loadingDialog = CCommonAPI.showLoadingDialog(CM32I02_PrescriptionQR.this, getLayoutInflater(), "");
        loadingDialog.show();

        // Built on the UI thread, so the no-argument Handler delivers handleMessage on that
        // thread, where the ListView may be changed.
        Handler handlerUI = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;

                if (!CWSeRx01.strErrMsg.equals("")) {
                    CCommonAPI.showMessageDlgAndBack(CM32I02_PrescriptionQR.this, "", CWSeRx01.strErrMsg);
                } else {
                    CM32I02_PrescriptionQR.M32I02Adapter adapter = new CM32I02_PrescriptionQR.M32I02Adapter(CM32I02_PrescriptionQR.this);
                    ListView lv = (ListView) findViewById(R.id.lv_m32i02);
                    lv.setAdapter(adapter);
                }
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                // OPDNO from the passed prescription selects which QR rows are fetched; the result
                // is handed over through the field, and the message only signals completion.
                thePrescriiptionQR = CWSeRx02.getPrescriptionQR(hospitalID, thePrescription.OPDNO);
                handlerUI.sendEmptyMessage(0);
            }
        };
        thread.start();
    }

    /**
     * Caches one row's views so a recycled row avoids repeating the findViewById lookups.
     */
    public final class M32I02ViewHolder {
        TextView txt_m32i02_row_date_desc;
        ImageView img_m32i02_cgmh_barcode;
        ImageView img_m32i02_prescriotion_qr1;
        ImageView img_m32i02_prescriotion_qr2;
        TextView txt_cghm_barcode;
        TextView txt_m32i02_qr2_desc;
    }

    private class M32I02Adapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public M32I02Adapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            // One list row per fetched QR entry; an empty result shows no rows.
            return thePrescriiptionQR.size();
        }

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

            CM32I02_PrescriptionQR.M32I02ViewHolder holder = null;

            // With no recycled row a new one is inflated and its holder saved in the tag;
            // otherwise the saved holder is reused and every field below is overwritten.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m32i02_row_prescription_qr, null);
                holder = new CM32I02_PrescriptionQR.M32I02ViewHolder();
                holder.txt_m32i02_row_date_desc = (TextView) convertView.findViewById(R.id.txt_m32i02_row_date_desc);
                holder.img_m32i02_cgmh_barcode = (ImageView) convertView.findViewById(R.id.img_m32i02_cgmh_barcode);
                holder.img_m32i02_prescriotion_qr1 = (ImageView) convertView.findViewById(R.id.img_m32i02_prescriotion_qr1);
                holder.img_m32i02_prescriotion_qr2 = (ImageView) convertView.findViewById(R.id.img_m32i02_prescriotion_qr2);
                holder.txt_cghm_barcode = (TextView) convertView.findViewById(R.id.txt_cghm_barcode);
                holder.txt_m32i02_qr2_desc = (TextView) convertView.findViewById(R.id.txt_m32i02_qr2_desc);

                convertView.setTag(holder);
            } else
                holder = (CM32I02_PrescriptionQR.M32I02ViewHolder) convertView.getTag();

            CPrescriptionQR tmpPrescriptionQR = thePrescriiptionQR.get(position);

            // The m32i02_dates template holds %ROWNUM%, %STDAT% and %ENDAT% placeholders;
            // String.replace swaps every occurrence, and a placeholder absent from the template
            // leaves the text unchanged, so the row shows the template with the row number and the
            // start and end dates as yyyy/MM/dd.
            String date_range = getString(R.string.m32i02_dates);
            date_range = date_range.replace("%ROWNUM%", tmpPrescriptionQR.ROWNUM)
                                    .replace("%STDAT%", CCommonAPI.dateFormat(CM32I02_PrescriptionQR.this, tmpPrescriptionQR.STDAT, "yyyy/MM/dd"))
                                    .replace("%ENDAT%", CCommonAPI.dateFormat(CM32I02_PrescriptionQR.this, tmpPrescriptionQR.ENDAT, "yyyy/MM/dd"));
            holder.txt_m32i02_row_date_desc.setText(date_range);
            // The plain REPORT_NO text is shown beside its barcode image, so the number stays
            // readable even where the barcode is not drawn.
            holder.txt_cghm_barcode.setText(tmpPrescriptionQR.REPORT_NO);

            // One writer serves all three encodings of this row; each resulting BitMatrix is
            // turned into a Bitmap by BarcodeEncoder.
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            // 產生長天條碼
            try {
                // CODE_39 is drawn as a wide 600×120 strip. On WriterException the trace is
                // printed and the image view keeps whatever bitmap it already had; the same holds
                // when the value cannot be encoded (IllegalArgumentException).
                BitMatrix bitMatrix = multiFormatWriter.encode(tmpPrescriptionQR.REPORT_NO, BarcodeFormat.CODE_39, 600, 120);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                holder.img_m32i02_cgmh_barcode.setImageBitmap(bitmap);
            } catch (WriterException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            //產生第一個QR Code
            try {
                // QR codes are encoded into a square 500 by 500 matrix, unlike the wide barcode
                // strip above.
                BitMatrix bitMatrix = multiFormatWriter.encode(tmpPrescriptionQR.QRCODE1, BarcodeFormat.QR_CODE, 500, 500);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                holder.img_m32i02_prescriotion_qr1.setImageBitmap(bitmap);
            } catch (WriterException | IllegalArgumentException e) {
                e.printStackTrace();
            }

            // 產生第二個 QR Code
            holder.img_m32i02_prescriotion_qr2.setVisibility(View.GONE);
            // The second QR image and its caption are both hidden first and shown again only when
            // QRCODE2 is non-empty, because a recycled row may still show them from a row that had
            // a second code.
            holder.txt_m32i02_qr2_desc.setVisibility(View.GONE);
            if (!tmpPrescriptionQR.QRCODE2.equals("")) {
                holder.img_m32i02_prescriotion_qr2.setVisibility(View.VISIBLE);
                holder.txt_m32i02_qr2_desc.setVisibility(View.VISIBLE);
                try {
                    // Encoded at the same 500 by 500 size as the first QR code, into the second
                    // image view.
                    BitMatrix bitMatrix = multiFormatWriter.encode(tmpPrescriptionQR.QRCODE2, BarcodeFormat.QR_CODE, 500, 500);
                    BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                    Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                    holder.img_m32i02_prescriotion_qr2.setImageBitmap(bitmap);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
            }
            return convertView;
        }
    }
}

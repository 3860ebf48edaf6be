/*
 * Loads the ultrasound studies of the chart number for the current pregnancy on a worker thread.
 * For each study it fetches the thumbnail links and then each thumbnail, decoding them to bitmaps,
 * and it stops at the first error. It then shows one list row per study, with its date and a strip
 * of images. onCreate reads the extras, and getPictures shows a loading dialog and starts the
 * thread. The thread fills myStudies, myImages and the error fields, then posts a message. The
 * Handler, made on the UI thread, closes the dialog and then either shows the error or binds
 * MyAdapter, which reads both collections by the same position.
 */
package tw.org.renmevik.phonereg.M22;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import tw.org.renmevik.phonereg.M22.baseclass.CAccessionNoList;
import tw.org.renmevik.phonereg.M22.baseclass.CPrenatalVisitBasic;
import tw.org.renmevik.phonereg.M22.baseclass.CThumbNail;
import tw.org.renmevik.phonereg.M22.baseclass.CThumbNailList;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

/**
 * The ultrasound pictures of this pregnancy: the studies of the chart number from the pregnancy's
 * first day (EDC less 280 days) to today (CAccessionNoList), each with its thumbnails
 * (CThumbNailList, then CThumbNail per link, a base64 image).
 */
public class CM22I11_Picture_Lists extends AppCompatActivity {
    private String chtno = "", brndat = "", hospitalID = "", hospitalName = "";
    private CPrenatalVisitBasic myPrenatalBasic;

    /**
     * Starts as an empty array so getCount gives 0 until the worker thread replaces it as a whole
     * with the web-service result.
     */
    private CAccessionNoList[] myStudies = new CAccessionNoList[0];
    /** The thumbnails of each study, same order as myStudies. */
    private final List<List<Bitmap>> myImages = new ArrayList<List<Bitmap>>();
    /**
     * Written by the worker thread from whichever call ran last; a non-empty strErrorID ends both
     * loops and makes the Handler show strErrMsg instead of the list.
     */
    private String strErrorID = "", strErrMsg = "";
    private AlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m22i11_layout_picture_lists);

        getBundleData();
        ((Button) findViewById(R.id.btn_m22i11_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getPictures();
    }

    private void getBundleData() {
        Bundle bundle = getIntent().getExtras();
        chtno = bundle.getString("chtno");
        brndat = bundle.getString("brndat");
        hospitalID = bundle.getString("hospitalID");
        hospitalName = bundle.getString("hospitalName");
        myPrenatalBasic = (CPrenatalVisitBasic) bundle.getSerializable("PrenatalBasic");
    }

    /** "yyyyMMdd-yyyyMMdd": from the pregnancy's first day (EDC less 280 days) to today. */
    private String getRange() {
        SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd");
        Calendar from = Calendar.getInstance();
        try {
            // If EDC does not parse, the trace is printed and from stays at now, so the range then
            // starts 280 days before today.
            from.setTime(ymd.parse(myPrenatalBasic.EDC));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A negative add borrows across month and year ends, so the start is always a real
        // calendar day.
        from.add(Calendar.DAY_OF_MONTH, -280);
        // Both ends use the same yyyyMMdd format, and today is read when the worker thread calls
        // this.
        return ymd.format(from.getTime()) + "-" + ymd.format(new Date());
    }

    private void getPictures() {
        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), getString(R.string.loading));
        loadingDialog.show();

        // Created on the UI thread in onCreate, so handleMessage runs there and may touch views;
        // the worker thread only posts an empty message to it.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The dialog is closed and the field cleared before either the error path or the
                // list path.
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;

                if (!strErrorID.equals("")) {
                    CCommonAPI.showMessageDlgAndBack(CM22I11_Picture_Lists.this, "", strErrMsg);
                    return;
                }
                // The empty text shows only when the service returned no studies.
                findViewById(R.id.txt_m22i11_empty).setVisibility(myStudies.length == 0 ? View.VISIBLE : View.GONE);
                ((ListView) findViewById(R.id.lv_m22i11_datas)).setAdapter(new MyAdapter(CM22I11_Picture_Lists.this));
            }
        };

        new Thread() {
            @Override
            public void run() {
                CAccessionNoList myWebServices = new CAccessionNoList();
                // getRange runs here on the worker thread.
                myStudies = myWebServices.getWSAccessionNoList(chtno, getRange());
                strErrorID = myWebServices.strErrorID;
                strErrMsg = myWebServices.strErrMsg;

                // The error is rechecked before each study, so the loop ends after the first study
                // whose lookup failed.
                for (int i = 0; i < myStudies.length && strErrorID.equals(""); i++) {
                    CThumbNailList myList = new CThumbNailList();
                    CThumbNailList[] links = myList.getWSThumbNailList(myStudies[i].AccessionNo);
                    strErrorID = myList.strErrorID;
                    strErrMsg = myList.strErrMsg;

                    List<Bitmap> images = new ArrayList<Bitmap>();
                    // Likewise ends after the first thumbnail call that set an error.
                    for (int j = 0; j < links.length && strErrorID.equals(""); j++) {
                        CThumbNail myThumbNail = new CThumbNail();
                        links[j].myThumbNail = myThumbNail.getWSThumbNail(links[j].link);
                        strErrorID = myThumbNail.strErrorID;
                        strErrMsg = myThumbNail.strErrMsg;
                        // Thumbnails with an empty image string are skipped, so a study can show
                        // fewer bitmaps than it has links.
                        if (!links[j].myThumbNail.image.equals("")) {
                            byte[] bytes = Base64.decode(links[j].myThumbNail.image, Base64.DEFAULT);
                            images.add(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
                        }
                    }
                    // Added once for every study visited, even when empty, so on the no-error path
                    // myImages.get(position) belongs to myStudies[position].
                    myImages.add(images);
                }
                // Sent once, after every shared field has been written, so the Handler reads
                // finished data.
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    private class MyAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return myStudies.length;
        }

        @Override
        public Object getItem(int position) {
            return myStudies[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The ListView hands back recycled rows, so only a new row is inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m22i11_row_study, null);
            }
            ((TextView) convertView.findViewById(R.id.txt_m22i11_row_date))
                    .setText(CCommonAPI.dateFormat(CM22I11_Picture_Lists.this, myStudies[position].StudyDate, "yyyy/MM/dd"));

            LinearLayout images = (LinearLayout) convertView.findViewById(R.id.ll_m22i11_row_images);
            // A recycled row still holds the previous study's images, which must be removed before
            // this study's are added.
            images.removeAllViews();
            for (Bitmap bitmap : myImages.get(position)) {
                ImageView image = new ImageView(CM22I11_Picture_Lists.this);
                // A fixed 96 dp width: at a density of 2.0 each image is 192 px wide, and each
                // image fills the strip's height.
                image.setLayoutParams(new LinearLayout.LayoutParams((int) (96 * getResources().getDisplayMetrics().density), LinearLayout.LayoutParams.MATCH_PARENT));
                // This padding is in raw pixels and is not scaled by density.
                image.setPadding(4, 4, 4, 4);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setImageBitmap(bitmap);
                images.addView(image);
            }
            return convertView;
        }
    }
}

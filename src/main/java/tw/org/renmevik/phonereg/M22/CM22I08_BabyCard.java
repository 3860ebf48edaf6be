/*
 * Shows a vaccination card for each baby of the mother chart passed in the intent. onCreate reads
 * the extras, builds the buttons and pager listener, then fetches birth records on a worker
 * thread. The main-thread handler stores vaccine rows, then fills a ViewPager with one page per
 * baby and a ListView with one row per vaccine. Shared state ties these together:
 * myPrenatalVisitBRNP holds the fetched records, myDBVaccine holds the cursor of the baby on the
 * current page, and myBNDT holds that baby's birth time, from which due dates are counted. Page
 * changes and checkmark taps reopen the cursor and rebuild the list.
 */
package tw.org.renmevik.phonereg.M22;

import android.app.ProgressDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.sqlcipher.Cursor;

import tw.org.renmevik.phonereg.M03_Reg.M03_I13_Reg_Doctor_List;
import tw.org.renmevik.phonereg.M22.baseclass.CPrenatalVisitBasic;
import tw.org.renmevik.phonereg.M22.baseclass.CVaccine;
import tw.org.renmevik.phonereg.M22.baseclass.CWSPrenatalVisitBRNP;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM22I08_BabyCard extends AppCompatActivity {

    private String chtno = "";
    private String brndat = "";
    private String hospitalID = "";
    private String hospitalName = "";
    private int iItem = -1;
    private ProgressDialog myDialog;
    private CWSPrenatalVisitBRNP[] myPrenatalVisitBRNP;
    private CPrenatalVisitBasic myPrenatalBasic;
    private Cursor myDBVaccine;
    /**
     * Birth date and time of the baby on the current page, parsed from NBBIRTH; it is the base for
     * every due date in the list.
     */
    private Calendar myBNDT;

    /**
     * Registration lookup keyed by hospital ID in column 0, with column 1 the department code and
     * column 2 the department name passed to the doctor list, and column 3 "N" hiding the
     * registration button.
     */
    public static final String[][] artReg =
            {{"1", "1AC20A", "健兒門診", "Y"},
                    {"2", "23210A", "健兒門診", "Y"},
                    {"3", "4AC20A", "健兒門診", "Y"},
                    {"6", "6AC20A6A100D", "健兒門診", "Y"},
                    {"8", "8AC20A", "健兒門診", "Y"},
                    {"5", "5A100I", "健兒門診", "Y"},
                    {"V", "VAC00A", "健兒門診", "Y"},
                    {"M", "MA100A", "健兒門診", "Y"},
                    {"T", "TA000A", "健兒門診", "Y"},
                    {"E", "", "", "N"},
                    {"N", "", "", "N"}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getBundleData must run before initUI, since initUI reads hospitalID to decide whether
        // the registration button is shown.
        setContentView(R.layout.m22i08_layout_baby_card);

        getBundleData();
        initUI();
        getWSPrenatalVisitBRNP();
    }

    @Override
    protected void onDestroy() {
        closeVaccineCursor();
        super.onDestroy();
    }

    /**
     * Every place that reassigns myDBVaccine calls this first, so the cursor being replaced is
     * closed.
     */
    private void closeVaccineCursor() {
        if (myDBVaccine != null && !myDBVaccine.isClosed()) {
            myDBVaccine.close();
        }
    }

    private void initUI() {
        Button btnBack;
        btnBack = findViewById(R.id.btn_m22i08_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Button btnReg;
        // Stays 0 when no row matches, so an unknown hospital ID uses the first row and keeps the
        // button; for example "E" matches row 9, whose "N" hides the button.
        int indexHos = 0;
        for (int i = 0; i < artReg.length; i++) {
            if (hospitalID.equals(artReg[i][0])) {
                indexHos = i;
            }
        }
        btnReg = findViewById(R.id.btn_m22i08_reg);
        if (artReg[indexHos][3].equals("N")) {
            btnReg.setVisibility(View.GONE);
        } else {
            btnReg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goReg();
                }
            });
        }

        ViewPager viewPager = findViewById(R.id.vp_m22i08_datas);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                CCommonAPI.DLog("ViewPage", "onPageScrolled");
            }

            @Override
            public void onPageSelected(int position) {
                CCommonAPI.DLog("ViewPage", "onPageSelected");
                // Parses the selected baby's birth time; if parsing fails, myBNDT keeps the value
                // from the page shown before.
                String strBrnString = myPrenatalVisitBRNP[position].NBBIRTH;
                try {
                    myBNDT = CCommonAPI.dateStringToCalendar(strBrnString, "yyyy/MM/dd HH:mm");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                closeVaccineCursor();
                // Swaps in the vaccine cursor for the newly selected baby before the list is
                // rebuilt, since getView reads this cursor.
                myDBVaccine = CVaccine.get_DBVaccine(myPrenatalVisitBRNP[position].NBRNCHTNO, CM22I01_Prenatal_Main.mSQLite);
                bindDatas();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                CCommonAPI.DLog("ViewPage", "onPageScrollStateChanged");
            }
        });
    }

    private void goReg() {
        String divID = "";
        String divCName = "";

        //依據回傳 HOSNO 編號所對應的掛號資訊值
        int indexHos = 0;
        // Same lookup as in initUI; for example hospital ID "6" gives row 3 and department code
        // "6AC20A6A100D".
        for (int i = 0; i < artReg.length; i++) {
            if (hospitalID.equals(artReg[i][0])) {
                indexHos = i;
            }
        }
        divID = artReg[indexHos][1];
        divCName = artReg[indexHos][2];
        Bundle bundle = new Bundle();
        bundle.putString("divID", divID);
        bundle.putString("divCName", divCName);
        bundle.putString("hospital", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        bundle.putString("qrCodeUrl", "");
        bundle.putString("fromType", "");
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // With CLEAR_TOP, if the doctor list activity is already in the task, the activities above
        // it are removed rather than a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(CM22I08_BabyCard.this, M03_I13_Reg_Doctor_List.class);

        startActivity(intent);
    }

    /**
     * Expects the launching intent to carry extras with these keys; the serializable
     * "PrenatalBasic" is cast to CPrenatalVisitBasic.
     */
    private void getBundleData() {
        Bundle myBundle = this.getIntent().getExtras();
        chtno = myBundle.getString("chtno");
        brndat = myBundle.getString("brndat");
        hospitalID = myBundle.getString("hospitalID");
        hospitalName = myBundle.getString("hospitalName");
        myPrenatalBasic = (CPrenatalVisitBasic) myBundle.getSerializable("PrenatalBasic");
    }

    private void getWSPrenatalVisitBRNP() {
        CCommonAPI.DLog("Start", "getWSPrenatalVisitBRNP");
        final CWSPrenatalVisitBRNP myWebServices = new CWSPrenatalVisitBRNP();

        // The indeterminate dialog stays up until the handler runs, on either the error path or
        // the success path.
        myDialog = ProgressDialog.show(CM22I08_BabyCard.this, "", getString(R.string.loading), true);
        // Created on the UI thread during onCreate, so handleMessage runs there and may touch
        // views after the worker thread finishes.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // A non-empty strErrorID from the service shows its message and stops, leaving the
                // pager and list unbound.
                if (!myWebServices.strErrorID.equals("")) {
                    CCommonAPI.showMessageDlg(CM22I08_BabyCard.this, "", myWebServices.strErrMsg);
                    myDialog.dismiss();
                    return;
                }
                myDialog.dismiss();

                if (myPrenatalVisitBRNP.length > 0) {
                    boolean isIns = false;
                    // Stores vaccine rows only for babies with a non-empty chart number; pages are
                    // built only if at least one was stored, otherwise a no-data message is shown
                    // and the screen goes back.
                    for (int i = 0; i < myPrenatalVisitBRNP.length; i++) {
                        CCommonAPI.DLog("NBRNCHTNO",myPrenatalVisitBRNP[i].NBRNCHTNO);
                        if (!myPrenatalVisitBRNP[i].NBRNCHTNO.equals("")) {
                            //保存疫苗資料
                            CCommonAPI.DLog("insertVaccineData",myPrenatalVisitBRNP[i].NBRNCHTNO);
                            CVaccine.insertVaccineData(myPrenatalVisitBRNP[i].NBRNCHTNO, CM22I01_Prenatal_Main.mSQLite);
                            isIns = true;
                        }
                    }
                    if (isIns) {
                        bindPages();
                    } else {
                        CCommonAPI.showMessageDlgAndBack(CM22I08_BabyCard.this, "", "查無資料");
                    }
                } else {
                    // With no records the list is still bound, showing vaccine names and sites
                    // without dates or checkmarks.
                    bindDatas();
                }
            }
        };
        new Thread() {
            public void run() {
                // The worker thread only fetches and assigns the array; all UI work waits for the
                // message sent after it.
                myPrenatalVisitBRNP = myWebServices.getWSPrenatalVisitBRNP(chtno, brndat, hospitalID);
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Each call installs a fresh adapter, which is how the list picks up a new cursor or a changed
     * checkmark.
     */
    private void bindDatas() {
        MyAdapter mAdapter = new MyAdapter(CM22I08_BabyCard.this);
        ListView lvDatas = (ListView) findViewById(R.id.lv_m22i08_datas);
        lvDatas.setAdapter(mAdapter);
    }

    /**
     * Holds a row's child views and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    public final class ViewHolder {
        TextView txtVaccineName;
        TextView txtVaccineDesc;
        TextView txtVaccineDate;
        TextView txtVaccineDateDesc;
        LinearLayout lv_Row;
        ImageView imgChecked;
    }

    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // One row per entry of the vaccine table, whatever the number of babies.
            return CWSPrenatalVisitBRNP.artVaccine.length;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m22i08_row_baby_card_item, null);
                holder = new ViewHolder();
                holder.txtVaccineDesc = convertView.findViewById(R.id.txt_m22i08_row_vaccine_desc);
                holder.txtVaccineDateDesc = convertView.findViewById(R.id.txt_txt_m22i08_row_vaccine_desc);
                holder.txtVaccineDate = convertView.findViewById(R.id.txt_m22i08_row_vaccine_date);
                holder.lv_Row = convertView.findViewById(R.id.lv_m22i08_row);
                holder.imgChecked = convertView.findViewById(R.id.img_m22i08_row_vaccine_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The pager's current page decides which baby's birth date and cursor the rows
            // describe.
            final ViewPager viewPager = findViewById(R.id.vp_m22i08_datas);

            //疫苗項目
            holder.txtVaccineDateDesc.setText(CWSPrenatalVisitBRNP.artVaccine[position][1]);
            //注射部位
            holder.txtVaccineDesc.setText(CWSPrenatalVisitBRNP.artVaccine[position][2]);

            //注射日期顯示

            if (myPrenatalVisitBRNP.length > 0) {

                // Re-reads the current baby's birth time for every row, so the dates follow the
                // visible page even when no page-selected event has fired.
                String strBrnString = myPrenatalVisitBRNP[viewPager.getCurrentItem()].NBBIRTH;
                try {
                    myBNDT = CCommonAPI.dateStringToCalendar(strBrnString, "yyyy/MM/dd HH:mm");
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                // The clone keeps myBNDT itself out of reach of addMonth; the next row starts
                // again from the same birth date.
                Calendar calBrnDay = (Calendar) myBNDT.clone();
                // Column 0 of the vaccine table is the number of months after birth; for example a
                // value of 2 dates the vaccine two months after the birth date.
                Calendar newCal = CCommonAPI.addMonth(calBrnDay, Integer.valueOf(CWSPrenatalVisitBRNP.artVaccine[position][0]));
                String strVDay = sdf.format(newCal.getTime());
                holder.txtVaccineDate.setText(strVDay);

                // Each row maps to a cursor column named by its position, so row 3 reads
                // "Vaccine3"; getColumnIndexOrThrow throws if the column is absent.
                String strField = "Vaccine" + String.valueOf(position);
                CCommonAPI.DLog("FieldName", strField);
                // When the cursor has no row, the checkmark image and listener from the last use
                // of this recycled row are left as they were.
                if (myDBVaccine.moveToFirst()) {
                    CCommonAPI.DLog("moveToFirst", "GO");
                    CCommonAPI.DLog("value", myDBVaccine.getString(myDBVaccine.getColumnIndexOrThrow(strField)));
                    // "Y" shows the checked image and a tap writes "N"; any other value shows the
                    // unchecked image and a tap writes "Y". The listener is set again on every
                    // bind because rows are recycled across positions.
                    if (myDBVaccine.getString(myDBVaccine.getColumnIndexOrThrow(strField)).equals("Y")) {
                        holder.imgChecked.setImageResource(R.drawable.check01);
                        holder.imgChecked.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                String strPatNo = myPrenatalVisitBRNP[viewPager.getCurrentItem()].NBRNCHTNO;
                                setChecked(strPatNo, strField, "N");
                            }
                        });
                    } else {
                        holder.imgChecked.setImageResource(R.drawable.uncheck01);
                        holder.imgChecked.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                ViewPager viewPager = (ViewPager) findViewById(R.id.vp_m22i08_datas);
                                String strPatNo = myPrenatalVisitBRNP[viewPager.getCurrentItem()].NBRNCHTNO;
                                setChecked(strPatNo, strField, "Y");
                            }
                        });
                    }
                }
            } else {
                // These views are hidden only when there are no baby records, so no date or
                // checkmark has a baby to refer to.
                holder.imgChecked.setVisibility(View.GONE);
                holder.txtVaccineDate.setVisibility(View.GONE);
            }

            // Alternates row colours by the parity of the position: for example position 4 gives
            // remainder "0" and the odd colour, and position 5 gives the even colour.
            BigInteger bi1 = new BigInteger(String.valueOf(position));
            BigInteger bi2 = new BigInteger("2");

            BigInteger bi3 = bi1.mod(bi2);
            CCommonAPI.DLog("bi3 : ", String.valueOf(bi3));

            if (String.valueOf(bi3).equals("0")) {
                holder.lv_Row.setBackgroundColor(getResources().getColor(R.color.colorm22rowsingleodd));
            } else {
                holder.lv_Row.setBackgroundColor(getResources().getColor(R.color.colorm22rowsingleeven));
            }
            return convertView;
        }
    }

    /**
     * Writes the new checkmark value, then reopens the cursor for the baby on the current page and
     * rebuilds the list so the row shows the stored value.
     */
    private void setChecked(String patNo, String field, String value) {
        CCommonAPI.DLog("PatNo", patNo);
        CCommonAPI.DLog("Field", field);
        CCommonAPI.DLog("Value", value);
        CVaccine.updateVaccine(patNo, field, value);
        ViewPager viewPager = findViewById(R.id.vp_m22i08_datas);
        closeVaccineCursor();
        myDBVaccine = CVaccine.get_DBVaccine(myPrenatalVisitBRNP[viewPager.getCurrentItem()].NBRNCHTNO, CM22I01_Prenatal_Main.mSQLite);
        bindDatas();
    }

    /**
     * One page per fetched record, including records whose chart number is empty.
     */
    private class MyPageAdapter extends PagerAdapter {
        private Context mContext;

        public MyPageAdapter(Context context) {
            this.mContext = context;
        }

        public int getCount() {
            return myPrenatalVisitBRNP.length;
        }

        /**
         * instantiateItem returns the page view itself as its key, so a page matches its key only
         * by identity.
         */
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.m22i08_page_babys, null);

            TextView txtNBRNCHTNO = (TextView) view.findViewById(R.id.txt_m22i08_page_nbrnchtno);
            txtNBRNCHTNO.setText(myPrenatalVisitBRNP[position].NBRNCHTNO);
            TextView txtNBBIRTH = (TextView) view.findViewById(R.id.txt_m22i08_page_nbbirth);
            txtNBBIRTH.setText(myPrenatalVisitBRNP[position].NBBIRTH);

            TextView txt_m22i08_page_last_mark = view.findViewById(R.id.txt_m22i08_page_last_mark);
            TextView txt_m22i08_page_next_mark = view.findViewById(R.id.txt_m22i08_page_next_mark);
            txt_m22i08_page_last_mark.setVisibility(View.GONE);
            txt_m22i08_page_next_mark.setVisibility(View.GONE);

            // The previous and next markers appear only with more than one baby; with three
            // babies, page 0 shows next, page 1 shows both, and page 2 shows previous.
            if (myPrenatalVisitBRNP.length > 1) {
                if (position > 0) {
                    txt_m22i08_page_last_mark.setVisibility(View.VISIBLE);
                }

                if (position != myPrenatalVisitBRNP.length - 1) {
                    txt_m22i08_page_next_mark.setVisibility(View.VISIBLE);
                }
            }

            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Removes the view that instantiateItem added, since that view is also its key.
            container.removeView(view);
        }
    }

    /**
     * Installs the pages, binds the list, and opens the cursor for page 0, the page shown first.
     */
    private void bindPages() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_m22i08_datas);
        MyPageAdapter namedAdapter = new MyPageAdapter(this);
        viewPager.setAdapter(namedAdapter);
        bindDatas();
        closeVaccineCursor();
        myDBVaccine = CVaccine.get_DBVaccine(myPrenatalVisitBRNP[0].NBRNCHTNO, CM22I01_Prenatal_Main.mSQLite);
    }
}

/*
 * Shows one kind of self-measurement (picked by the "kind" extra) as a list and a line chart, and
 * lets the user add a new reading with a chosen date and time. Both web calls run on a plain
 * worker thread and report back through a Handler made on the main thread, which then touches
 * views and dialogs. The fetched array mySelfMeasure is shared between the worker thread, the list
 * adapter and the chart builder. A successful insert triggers a full re-fetch, which rebuilds both
 * list and chart. Row iItem of aryMeasureType supplies the service type code (column 0), the
 * display name (column 1) and the unit (column 2).
 */
package tw.org.renmevik.phonereg.M22;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import tw.org.renmevik.phonereg.M22.baseclass.CPrenatalVisitBasic;
import tw.org.renmevik.phonereg.M22.baseclass.CPrenatalVisitSelectSelfMeasure;
import tw.org.renmevik.phonereg.M22.baseclass.CWSPrenatalVisitInsertSelfMeasure;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM22I05_SelfMeasure_Single extends AppCompatActivity {
    // Global Variable!
    private String chtno = "", brndat = "", hospitalID = "", hospitalName = "";
    /**
     * Row index into aryMeasureType; stays -1 until getBundleData reads "kind", so every later use
     * depends on onCreate having run that first.
     */
    private int iItem = -1;
    private CPrenatalVisitBasic myPrenatalBasic;
    /**
     * Replaced by the worker thread on each fetch; the adapter and chart read it on the main
     * thread only after the handler message arrives.
     */
    private CPrenatalVisitSelectSelfMeasure mySelfMeasure[];
    /**
     * Shared by both web calls; each call overwrites it with its own progress dialog.
     */
    private ProgressDialog myDialog;
    /**
     * Set in onDestroy so handler messages arriving after the activity is gone return early
     * instead of touching its views or dialog.
     */
    private boolean bDestroyed = false;

    // ########## Base Process ############

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m22i05_layout_self_measure_single);

        // Must come first: the toolbar title needs iItem and the fetch needs chtno, brndat and
        // hospitalID.
        getBundleData();
        initToolBar();
        initUI();
        getSelfMeasure();

    }

    @Override
    protected void onDestroy() {
        // Set before dismissing so a worker thread finishing during teardown is ignored by its
        // handler.
        bDestroyed = true;
        if (myDialog != null && myDialog.isShowing()) myDialog.dismiss();
        super.onDestroy();
    }

    // ##### Bundle

    private void getBundleData() {
        // The starting intent must carry these extras; Bundle.getInt yields 0 when "kind" is
        // absent.
        Bundle bun = getIntent().getExtras();
        chtno = bun.getString("chtno");
        brndat = bun.getString("brndat");
        hospitalID = bun.getString("hospitalID");
        hospitalName = bun.getString("hospitalName");
        iItem = bun.getInt("kind");
        myPrenatalBasic = (CPrenatalVisitBasic) bun.getSerializable("PrenatalBasic");
    }

    // ##### Tool Bar

    private void initToolBar() {
        TextView txtTitle;

        txtTitle = (TextView) findViewById(R.id.txt_m22i05_title);
        // Column 1 of the selected row is the display name, reused as the dialog hint and in the
        // empty-field message.
        txtTitle.setText(CPrenatalVisitSelectSelfMeasure.aryMeasureType[iItem][1]);
        Button btnBack = (Button) findViewById(R.id.btn_m22i05_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // ##### UI

    private void initUI() {
        Button btnNew = (Button) findViewById(R.id.btn_m22i05_new);
        btnNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "new" is the only mode showLabDataDialog acts on; any other string skips the
                // insert.
                showLabDataDialog("new");
            }
        });
    }

    // ###### WebService

    private void getSelfMeasure() {
        // Its strErrorID and strErrMsg fields are set by the call and read later by the handler.
        final CPrenatalVisitSelectSelfMeasure myWebServices = new CPrenatalVisitSelectSelfMeasure();
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

        // A Handler built with no looper argument binds to the current (main) thread, so
        // handleMessage runs on the UI thread after the worker posts its empty message.
        final Handler updateBarHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (bDestroyed) return;
                // An empty strErrorID means the call succeeded.
                if (!myWebServices.strErrorID.equals("")) {
                    // if error happen, display message.
                    CCommonAPI.showMessageDlg(CM22I05_SelfMeasure_Single.this, "", myWebServices.strErrMsg);
                    myDialog.dismiss();
                } else {
                    myDialog.dismiss();
                    // display listview.
                    MyAdapter adapter = new MyAdapter(CM22I05_SelfMeasure_Single.this);
                    ListView lv = (ListView) findViewById(R.id.lv_m22i05_datas);
                    lv.setAdapter(adapter);
                    // display chart.
                    showChart();
                }
            }
        };

        new Thread() {
            public void run() {
                // Network call off the main thread; column 0 of the selected row is the type code
                // the service filters on.
                mySelfMeasure = myWebServices.getWSPrenatalVisitSelectSelfMeasure(chtno, brndat, hospitalID, CPrenatalVisitSelectSelfMeasure.aryMeasureType[iItem][0]);
                updateBarHandler.sendEmptyMessage(0);
            }
        }.start();

    }


    /**
     * Posts one reading; VAL is the raw text typed, strDT is normally yyyyMMddHHmmss, and success
     * leads to a reload that shows its own progress dialog.
     */
    private void newSelfMeasure(String VAL, String strDT) {
        CCommonAPI.DLog("TEST", VAL);
        final CWSPrenatalVisitInsertSelfMeasure myWebServices = new CWSPrenatalVisitInsertSelfMeasure();
        final boolean[] bNewOK = new boolean[1];
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

        final Handler updateBarHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (bDestroyed) return;
                // The outcome is decided by strErrorID here, not by the returned flag.
                if (!myWebServices.strErrorID.equals("")) {
                    // if error happen, display message.
                    CCommonAPI.showMessageDlg(CM22I05_SelfMeasure_Single.this, "", myWebServices.strErrMsg);
                    myDialog.dismiss();
                } else {
                    myDialog.dismiss();
                    // Reloads list and chart so the new reading appears.
                    getSelfMeasure();
                }
            }
        };

        new Thread() {
            public void run() {
                bNewOK[0] = myWebServices.getWSPrenatalVisitInsertSelfMeasure(chtno, brndat, hospitalID, CPrenatalVisitSelectSelfMeasure.aryMeasureType[iItem][0], VAL, strDT);
                updateBarHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Builds the entry dialog: a value field, a button holding the chosen date and time, and Save
     * and Cancel buttons.
     */
    private void showLabDataDialog(final String strType) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.m22i05_dialog_new, null);

        final AlertDialog dlgLabData = new AlertDialog.Builder(this).create();
        dlgLabData.setView(v);
        final EditText txtValue = (EditText)v.findViewById(R.id.edt_m22i05_inputvalue_value);
        txtValue.setHint("請輸入"+ CPrenatalVisitSelectSelfMeasure.aryMeasureType[iItem][1]);
        Button btnSave = (Button) v.findViewById(R.id.btn_m22i05_dlg_save);
        final Button btnDateTime = (Button)v.findViewById(R.id.btn_m22i05_inputvalue_datetime);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strNull = "";

                // A value of only spaces counts as missing; strNull gathers the names of missing
                // fields, newline-separated, and with one field it is either empty or the display
                // name.
                if (txtValue.getText().toString().trim().length() == 0) {
                    strNull += strNull.equals("") ? "" : "\n";
                    strNull += CPrenatalVisitSelectSelfMeasure.aryMeasureType[iItem][1];
                }

                if(!strNull.equals("")){
                    CCommonAPI.showMessageDlg(CM22I05_SelfMeasure_Single.this, "錯誤", "-- 未輸入資料 --\n" + strNull);
                }else{
                    if(strType.equals("new")){
                        // The button text is the display form; parsing expects "yyyy/MM/dd HH:mm",
                        // and on a parse failure the exception is printed and the display text is
                        // sent unchanged.
                        String strDT = btnDateTime.getText().toString();
                        CCommonAPI.DLog("strDT", strDT);

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                        Date date = null;
                        try {
                            date = sdf.parse(strDT);
                            // The parsed pattern has no seconds, so the sent value always ends in
                            // "00".
                            sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                            strDT = sdf.format(date);
                            CCommonAPI.DLog("strDT - new ", strDT);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        newSelfMeasure(txtValue.getText().toString(), strDT);
                    }
                    // The dialog closes as soon as the insert starts; its result is shown
                    // separately by newSelfMeasure.
                    dlgLabData.dismiss();
                }
            }
        });

        Button btnDlgCancel = (Button) v.findViewById(R.id.btn_m22i05_dlg_cancel);
        btnDlgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgLabData.dismiss();
            }
        });

        // One-element array so the anonymous listeners can replace the chosen time; it starts as
        // 14 digits (yyyyMMddHHmmss) and after a picker choice holds 12 (no seconds), while all
        // reads below use only the first 12.
        String strInputDateTime[] = new String[1];
        SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        strInputDateTime[0] = "";
        // Only "new" seeds the value, with the current time.
        if (strType.equals("new")) strInputDateTime[0] = dataFormat.format(new Date(System.currentTimeMillis()));

        // Display text is the first 8 digits passed through dateFormat plus " HH:mm" taken from
        // digits 8–12.
        String DateTimeFormat = CCommonAPI.dateFormat(getApplicationContext(), strInputDateTime[0].substring(0, 8).toString(), "yyyy/MM/dd");
        DateTimeFormat += " " + strInputDateTime[0].substring(8, 10).toString();
        DateTimeFormat += ":" + strInputDateTime[0].substring(10, 12).toString();
        btnDateTime.setText(DateTimeFormat);

        btnDateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(CM22I05_SelfMeasure_Single.this);
                View dialogView = inflater.inflate(R.layout.m22i05_dialog_datetime, null);

                AlertDialog.Builder dialog = new AlertDialog.Builder(CM22I05_SelfMeasure_Single.this);
                dialog.setTitle("設定時間");
                dialog.setView(dialogView);

                final DatePicker myDatePicker = (DatePicker) dialogView.findViewById(R.id.dlg_dt_date);
                // DatePicker months are zero-based, so 1 is subtracted here and added back when
                // reading the picker.
                myDatePicker.updateDate(Integer.valueOf(strInputDateTime[0].substring(0, 4)), Integer.valueOf(strInputDateTime[0].substring(4, 6)) - 1, Integer.valueOf(strInputDateTime[0].substring(6, 8)));
                final TimePicker myTimePicker = (TimePicker) dialogView.findViewById(R.id.dlg_dt_time);
                myTimePicker.setCurrentHour(Integer.valueOf(strInputDateTime[0].substring(8, 10)));
                myTimePicker.setCurrentMinute(Integer.valueOf(strInputDateTime[0].substring(10, 12)));

                dialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Rebuilds both the display text and the raw digits so reopening the
                        // picker starts from the last choice; DecimalFormat pads, e.g. month 3
                        // becomes "03" and hour 9 becomes "09".
                        String strDateTime = CCommonAPI.dateFormat(getApplicationContext(), new DecimalFormat("0000").format(myDatePicker.getYear())
                                + new DecimalFormat("00").format(myDatePicker.getMonth() + 1)
                                + new DecimalFormat("00").format(myDatePicker.getDayOfMonth()), "yyyy/MM/dd");
                        strDateTime += " " + new DecimalFormat("00").format(myTimePicker.getCurrentHour());
                        strDateTime += ":" + new DecimalFormat("00").format(myTimePicker.getCurrentMinute());
                        // Twelve digits, which is exactly what substring(10, 12) above needs.
                        strInputDateTime[0] = new DecimalFormat("0000").format(myDatePicker.getYear())
                                + new DecimalFormat("00").format(myDatePicker.getMonth() + 1)
                                + new DecimalFormat("00").format(myDatePicker.getDayOfMonth())
                                + new DecimalFormat("00").format(myTimePicker.getCurrentHour())
                                + new DecimalFormat("00").format(myTimePicker.getCurrentMinute());
                        btnDateTime.setText(strDateTime);
                    }
                });
                dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.show();
            }
        });
        dlgLabData.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
            }
        });
        dlgLabData.show();
    }

    // ###### Draw Chart

    private void showChart(){
        // Builds the chart into the layout's chart container; record i is plotted at x = length −
        // i, so with 4 records index 0 sits at x 4 (rightmost) and index 3 at x 1.
        double dXMax = 0.5;
        double dXMin = 0.5;
        double dYMax = 0;
        Double dYMin = new Double(0);
        Double dvalue = 0.0;

        String title = "測量值";
        XYSeries SelfMeasureSeries = new XYSeries(title);
        int iTestLength = mySelfMeasure.length;

        for (int i = 0; i < iTestLength ; i++) {
            try {
                // The text "null" or an unparsable value falls back to dYMin (0); such a value
                // only reaches the dYMax check below, never the series.
                dvalue = mySelfMeasure[i].VAL.equals("null")?dYMin:Double.valueOf(mySelfMeasure[i].VAL);
            }catch (Exception e){
                e.printStackTrace();
                dvalue = dYMin;
            }
            // Records whose value is "null" get no point but still get an x label at their
            // position.
            if (!mySelfMeasure[i].VAL.equals("null") ) SelfMeasureSeries.add((mySelfMeasure.length - i), dvalue);
            // dYMax starts at 0, so the y range always begins at 0, and if no value is positive
            // the top of the range stays at 0.
            dYMax = dYMax < dvalue? dvalue : dYMax;
        }

        // At least 2 so the x range has width even with zero or one record.
        double dyEnd = iTestLength < 2 ? 2 : iTestLength;

        // dataSet
        XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();
        dataSet.addSeries(SelfMeasureSeries);

        // Self Measure Series
        XYSeriesRenderer SelfMeasureRenderer = new XYSeriesRenderer();
        SelfMeasureRenderer.setColor(getResources().getColor(R.color.colorm22chatline));
        SelfMeasureRenderer.setPointStyle(PointStyle.CIRCLE);
        SelfMeasureRenderer.setFillPoints(true);
        SelfMeasureRenderer.setLineWidth(4);
        SelfMeasureRenderer.setDisplayChartValues(false);

        // main chart
        XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
        // Zero numeric x labels, leaving only the DAT text labels added below.
        mRenderer.setXLabels(0);
        mRenderer.setZoomButtonsVisible(false);
        mRenderer.setBarSpacing(0);
        mRenderer.setBarWidth(1080);
        mRenderer.setShowGrid(true);
        mRenderer.setMarginsColor(Color.WHITE);
        mRenderer.setApplyBackgroundColor(true);
        mRenderer.setGridColor(getResources().getColor(R.color.colorm22chatAxisLine));
        mRenderer.setAxesColor(getResources().getColor(R.color.colorm22chatAxisLine));
        mRenderer.setXLabelsColor(getResources().getColor(R.color.colorm22chatAxisLine));
        mRenderer.setYLabelsColor(0, getResources().getColor(R.color.colorm22chatAxisLine));
        mRenderer.setShowLegend(false);      // 是否顯示統計資料說明
        float labelsTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
        mRenderer.setLabelsTextSize(labelsTextSize);
        mRenderer.setMargins(new int[]{20, 30, 20, 20});      // 圖表與四邊的距離
        mRenderer.setPointSize(labelsTextSize / 3);
        SelfMeasureRenderer.setChartValuesTextSize(labelsTextSize);

        for (int i = 0; i < mySelfMeasure.length; i++) {
            String vl1 = mySelfMeasure[i].DAT;
            // Label each slot with the raw DAT string at the same reversed x as its point.
            mRenderer.addXTextLabel((mySelfMeasure.length - i), mySelfMeasure[i].DAT);
        }
        mRenderer.addSeriesRenderer(SelfMeasureRenderer);

        String[] renderType = {"Line"};
        GraphicalView mChartView = ChartFactory.getCombinedXYChartView(getBaseContext(), dataSet, mRenderer, renderType);
        mRenderer.setSelectableBuffer(10);

        // 設定資料拿取範圍
        double dXEnd = dyEnd + 0.5;
        // Panning is bounded to x 0.5 through count + 0.5 and y 0 through 5% above the largest
        // value.
        mRenderer.setPanLimits(new double[]{dXMax, dXEnd, 0, dYMax * 1.05});

        // 設定初始顯示資料範圍
        mRenderer.setZoomEnabled(false, false);
        // Shows roughly the newest six slots at first: with 10 records dyEnd becomes 5 and the
        // window is 4.5–10.5 (x 5 to 10); with 3 records it goes to −2, dXMin clamps to 1 and all
        // of 0.5–3.5 is shown.
        dyEnd -= 5;
        dXMin = dyEnd < 1 ? 1 : dyEnd;
        mRenderer.setInitialRange(new double[]{dXMin - 0.5, dXEnd, 0, dYMax * 1.05});
        mRenderer.setRange(new double[]{dXMin - 0.5, dXEnd, 0, dYMax * 1.05});

        LinearLayout lyTmpChart = (LinearLayout) findViewById(R.id.lo_m022i05_chart);
        // Clearing first keeps a re-fetch from stacking a second chart under the old one.
        lyTmpChart.removeAllViews();
        lyTmpChart.addView(mChartView);
    }

    // ###### ListView

    public final class ViewHolder {
        /**
         * Row views cached in the row's tag so recycled rows skip findViewById.
         */
        TextView txtDT, txtValue;
        LinearLayout lv_Row;
    }

    /**
     * Reads the activity's mySelfMeasure directly; rows are built from position alone, so getItem
     * and getItemId carry no data.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mySelfMeasure.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // General ListView optimization code.
            ViewHolder holder;
            // A recycled row already has its holder in its tag; only new rows are inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m22i05_row_self_measure_item, null);

                holder = new ViewHolder();
                holder.txtDT = (TextView) convertView.findViewById(R.id.txt_m22i05_row_measure_dt);
                holder.txtValue = (TextView) convertView.findViewById(R.id.txt_m22i05_row_measure_vaule);
                holder.lv_Row = (LinearLayout) convertView.findViewById(R.id.lv_m22i05_row);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String strTmpDT = mySelfMeasure[position].DAT;
            // DAT is passed through dateFormat with the pattern "yyyy/MM/dd" for the date cell.
            String strDT = CCommonAPI.dateFormat(CM22I05_SelfMeasure_Single.this, strTmpDT, "yyyy/MM/dd");

            holder.txtDT.setText(strDT);

            // The text "null" leaves the value cell blank; otherwise the value is followed by the
            // unit from column 2.
            if (!mySelfMeasure[position].VAL.equals("null")){
                holder.txtValue.setText(mySelfMeasure[position].VAL + " " + CPrenatalVisitSelectSelfMeasure.aryMeasureType[iItem][2]);
            } else {
                holder.txtValue.setText("");
            }

            // Alternating backgrounds from position mod 2: positions 0, 2, 4 get
            // colorm22rowsingleodd and positions 1, 3, 5 get colorm22rowsingleeven, so position 3
            // gives 1 and the "even" color.
            BigInteger bi = new BigInteger("2");
            BigInteger bi2 = new BigInteger(String.valueOf(position));
            BigInteger bi3 = bi2.mod(bi);
            CCommonAPI.DLog("bi3 : ", String.valueOf(bi3));
            if (String.valueOf(bi3).equals("0")) {
                holder.lv_Row.setBackgroundColor(getResources().getColor(R.color.colorm22rowsingleodd));
            } else {
                holder.lv_Row.setBackgroundColor(getResources().getColor(R.color.colorm22rowsingleeven));
            }
            return convertView;
        }
    }
}

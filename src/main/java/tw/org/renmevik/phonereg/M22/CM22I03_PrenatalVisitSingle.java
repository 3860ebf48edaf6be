/*
 * Shows the history of one prenatal-visit item as a list and, when the item calls for it, as a
 * line chart. The item is chosen by a row index into CPrenatalVisitDetail.artItems. onCreate reads
 * the intent extras first, because the toolbar title, the list adapter and the chart all index
 * artItems with iItem and read myPrenatalDetail. The list and the chart both get each record's
 * value from the field named in artItems[iItem][4], through CCommonAPI.getObjectValue. The list
 * shows records in reverse array order, while the chart plots them in array order at x = 1, 2, 3
 * and so on.
 */
package tw.org.renmevik.phonereg.M22;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.math.BigInteger;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.LineChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import tw.org.renmevik.phonereg.M22.baseclass.CPrenatalVisitBasic;
import tw.org.renmevik.phonereg.M22.baseclass.CPrenatalVisitDetail;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM22I03_PrenatalVisitSingle extends AppCompatActivity {
    private String chtno = "";
    private String brndat = "";
    private String hospitalID = "";
    private String hospitalName = "";
    private CPrenatalVisitBasic myPrenatalBasic;
    private CPrenatalVisitDetail[] myPrenatalDetail;
    /**
     * Row index into CPrenatalVisitDetail.artItems, which selects the title, the record field, the
     * chart flag and the value suffix; it is -1 until the extras are read.
     */
    private int iItem = -1;
    private ProgressDialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m22i03_layout_prenatalvisitsingle);

        // getBundleData must run first, since initToolBar and initUI both index artItems with
        // iItem and the adapter reads myPrenatalDetail.
        getBundleData();

        initToolBar();

        initUI();

    }

    /**
     * Copies the launching intent's extras into fields, and the extras bundle must be present. A
     * missing "item" key leaves iItem at 0, the Bundle.getInt default, rather than -1. A missing
     * "PrenatalDetail" array leaves myPrenatalDetail null, and both the adapter and showChart read
     * its length.
     */
    private void getBundleData(){
        final Bundle extras = getIntent().getExtras();
        chtno = extras.getString("chtno");
        brndat = extras.getString("brndat");
        hospitalID = extras.getString("hospitalID");
        hospitalName = extras.getString("hospitalName");
        myPrenatalBasic = ((CPrenatalVisitBasic) extras.getSerializable("PrenatalBasic"));
        myPrenatalDetail = ((CPrenatalVisitDetail[]) extras.getSerializable("PrenatalDetail"));
        iItem = extras.getInt("item");
    }

    /**
     * Sets the title from column 3 of the selected artItems row and makes the back button finish
     * the activity.
     */
    private void initToolBar(){
        ((TextView)findViewById(R.id.txt_m22i03_title)).setText(CPrenatalVisitDetail.artItems[iItem][3]);
        ((Button) findViewById(R.id.btn_m22i03_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CM22I03_PrenatalVisitSingle.this.finish();
            }
        });
    }

    /**
     * Binds the history list, then draws the chart only when column 5 of the selected artItems row
     * equals exactly "Y". Any other value, including a lowercase one, hides the chart container
     * instead.
     */
    private void initUI(){
        MyAdapter adapter = new MyAdapter(CM22I03_PrenatalVisitSingle.this);
        ListView lst_m22i03_Data = findViewById((R.id.lst_m22i03_data));
        lst_m22i03_Data.setAdapter(adapter);
        CCommonAPI.DLog("M22I03 item", String.valueOf(iItem));
        CCommonAPI.DLog("initUI data : ", CPrenatalVisitDetail.artItems[iItem][7]);
        if(CPrenatalVisitDetail.artItems[iItem][5].equals("Y")){
            showChart();
        }else{
            ((LinearLayout) findViewById(R.id.lo_m022i03_chart)).setVisibility(LinearLayout.GONE);
        }
        ((Button) findViewById(R.id.btn_m22i03_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CM22I03_PrenatalVisitSingle.this.finish();
            }
        });
    }

    /**
     * Supplies one row per entry of myPrenatalDetail. getItem and getItemId return placeholders,
     * so rows cannot be looked up by item or id.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        public MyAdapter(Context ctx) {
            this.mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return myPrenatalDetail.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A fresh row has its views looked up and cached in a ViewHolder tag, while a recycled
            // row reuses that tag.
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.m22i03_cell_history, null);
                holder = new ViewHolder();
                holder.txtDT = (TextView) convertView.findViewById(R.id.txt_m22i03_cell_datetime);
                holder.txtValue = (TextView) convertView.findViewById(R.id.txt_m22i03_cell_value);
                holder.lv_row = (LinearLayout)convertView.findViewById(R.id.lv_m22i03_row);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                // Rows are listed newest first
                holder.txtDT.setText(myPrenatalDetail[myPrenatalDetail.length-position-1].DODAT);
                String strTempData = "";
                CCommonAPI.DLog("TEST", CPrenatalVisitDetail.artItems[iItem][4]);
                // The value comes from the record field named in column 4 of the artItems row.
                // With 5 records, position 0 reads index 4 and position 4 reads index 0.
                strTempData = CCommonAPI.getObjectValue(myPrenatalDetail[myPrenatalDetail.length-position-1], CPrenatalVisitDetail.artItems[iItem][4]);
                // The text "null" is treated as empty, and only non-empty values get the column 6
                // suffix, so a missing value shows a blank cell rather than a bare suffix. For
                // example, "72" becomes "72" followed by that suffix.
                strTempData = strTempData.equals("null")? "":strTempData;

                strTempData = strTempData.equals("")? "":(strTempData + CPrenatalVisitDetail.artItems[iItem][6]);
                holder.txtValue.setText(strTempData);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Alternates row colours by list position: position mod 2 is 0 for positions 0, 2, 4
            // and so on, which get colorm22rowodd, while 1, 3, 5 get colorm22roweven.
            BigInteger bi = new BigInteger(String.valueOf(position));
            BigInteger bi2 = new BigInteger("2");
            BigInteger bi3 = bi.mod(bi2);
            CCommonAPI.DLog("bi3 : ", String.valueOf(bi3));
            if (String.valueOf(bi3).equals("0"))
                holder.lv_row.setBackgroundColor(getResources().getColor(R.color.colorm22rowodd));
            else
                holder.lv_row.setBackgroundColor(getResources().getColor(R.color.colorm22roweven));

            return convertView;

        }
    }

    /**
     * Holds the three views of one history row so getView can rebind a recycled row without
     * looking them up again.
     */
    public final class ViewHolder {
        public TextView txtDT;
        public TextView txtValue;
        public LinearLayout lv_row;
    }

    /**
     * Builds a single-series line chart of the selected field across all records and places it in
     * the chart container. Each record is plotted at its array index plus one, with its DODAT as
     * the x label.
     */
    private void showChart() {
        double[] aryChartData = new double[myPrenatalDetail.length];
        XYSeries xySeries = new XYSeries("測量值");
        double dMax = 0;

        Double dDouble = 0.0;
        for (int i=0; i<myPrenatalDetail.length; i++) {
            try {
                // The field text "null" maps to 0.0. Text that Double.valueOf cannot parse throws,
                // and the generic catch also maps it to 0.0.
                dDouble = (CCommonAPI.getObjectValue(myPrenatalDetail[i], CPrenatalVisitDetail.artItems[iItem][4]).equals("null"))? 0.0 : Double.valueOf(CCommonAPI.getObjectValue(myPrenatalDetail[i], CPrenatalVisitDetail.artItems[iItem][4]));

            } catch (IllegalAccessException e) {
                dDouble = 0.0;
                e.printStackTrace();
            }catch (Exception e){
                dDouble = 0.0;
            }
            // Zero values, including those from missing or unparsable fields, are left out of the
            // series, so the line skips that x position while its date label is still added below.
            // dMax starts at 0, so it stays 0 when no value is positive.
            if (dDouble != 0)
                xySeries.add(i + 1, dDouble);
            if(dMax<dDouble)
                dMax = dDouble;
        }
        // Kept at least 2 so the x range has some width even with a single record; with one record
        // the x axis runs from 0.5 to 2.5.
        int iCnt=((myPrenatalDetail.length<2)? 2:myPrenatalDetail.length);

        XYMultipleSeriesDataset datasets = new XYMultipleSeriesDataset();
        datasets.addSeries(xySeries);

        XYSeriesRenderer xySeriesRenderer = new XYSeriesRenderer();
        xySeriesRenderer.setColor(getResources().getColor(R.color.colorm22chatline));
        xySeriesRenderer.setPointStyle(PointStyle.CIRCLE);
        xySeriesRenderer.setFillPoints(true);
        xySeriesRenderer.setLineWidth(4f);
        xySeriesRenderer.setDisplayChartValues(false);

        final XYMultipleSeriesRenderer xyMultipleSeriesRenderer = new XYMultipleSeriesRenderer();

        // Zero numeric x labels, so only the per-record date text labels appear on the axis.
        xyMultipleSeriesRenderer.setXLabels(0);
        xyMultipleSeriesRenderer.setZoomButtonsVisible(false);
        xyMultipleSeriesRenderer.setBarSpacing(0);
        xyMultipleSeriesRenderer.setBarWidth(1080);
        xyMultipleSeriesRenderer.setShowGrid(true);
        xyMultipleSeriesRenderer.setMarginsColor(Color.WHITE);
        xyMultipleSeriesRenderer.setApplyBackgroundColor(true);

        xyMultipleSeriesRenderer.setGridColor(getResources().getColor(R.color.colorm22chatAxisLine));
        xyMultipleSeriesRenderer.setAxesColor(getResources().getColor(R.color.colorm22chatAxisLine));
        xyMultipleSeriesRenderer.setXLabelsColor(getResources().getColor(R.color.colorm22chatAxisLine));
        xyMultipleSeriesRenderer.setYLabelsColor(0, getResources().getColor(R.color.colorm22chatAxisLine));

        xyMultipleSeriesRenderer.setShowLegend(false);

        // Label text size
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics());

        xyMultipleSeriesRenderer.setLabelsTextSize(textSize);
        xyMultipleSeriesRenderer.setMargins(new int[] { 20, 30, 20, 20 });
        xyMultipleSeriesRenderer.setPointSize(textSize/3);
        xySeriesRenderer.setChartValuesTextSize(textSize);


        // Adds one text label per record at the same x the data loop uses, i + 1, so each label
        // lines up with its point.
        for(int i=0; i<myPrenatalDetail.length; i++) {
            String strTmp = myPrenatalDetail[i].DODAT;
            xyMultipleSeriesRenderer.addXTextLabel(i + 1, myPrenatalDetail[i].DODAT);
        }
        xyMultipleSeriesRenderer.addSeriesRenderer(xySeriesRenderer);
        String[] types = new String[] { LineChart.TYPE };

        GraphicalView mChart = ChartFactory.getCombinedXYChartView(getBaseContext(), datasets, xyMultipleSeriesRenderer, types);

        xyMultipleSeriesRenderer.setSelectableBuffer(10);
        // Limits panning to half a unit beyond the first and last record on x, and to 0 through 5%
        // above the largest value on y; with dMax 80 the top is 84.
        xyMultipleSeriesRenderer.setPanLimits(new double[] { 0.5, iCnt+0.5, 0, dMax*1.05 });
        xyMultipleSeriesRenderer.setZoomEnabled(false, false);
        // Initially show the last five points
        double dBegin = ((iCnt-4)<1)? 1:(iCnt-4);
        // With 8 records dBegin is 4 and x spans 3.5 to 8.5. With 5 or fewer records dBegin is 1.
        xyMultipleSeriesRenderer.setInitialRange(new double[] { dBegin-0.5, iCnt+0.5, 0, dMax*1.05});
        // Sets the current range to the same window as the initial range, so the chart opens on
        // it.
        xyMultipleSeriesRenderer.setRange(new double[] { dBegin-0.5, iCnt+0.5, 0, dMax*1.05});

        LinearLayout chartview_layout = (LinearLayout) findViewById(R.id.lo_m022i03_chart);
        // Clears the container first, so a repeated call replaces the chart instead of adding a
        // second one.
        chartview_layout.removeAllViews();
        chartview_layout.addView(mChart);


    }

}

/*
 * Shows one health record in detail: its master fields as label/value rows at the top and its
 * detail records in a list below. The record type arrives as the "type" extra (1, 2, 3, 9 or 11),
 * and the master record arrives with it. onCreate reads the extras, binds the views, builds the
 * master rows, then loads the details and hands them to an adapter. The master and the adapter
 * both use the same setting tables, indexed by type minus one. Each table entry pairs a field name
 * that is passed to CCommonAPI.getObjectValue with the label shown beside the value.
 */
package tw.org.renmevik.phonereg.M100;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R01;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R01D;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R02;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R02D;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R03;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R03D;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R09;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R09D;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R11;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R11D;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_Users;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.M100.HMBCommon.CHMBBase;
import tw.org.renmevik.phonereg.R;

public class CM100I05_Details extends CHMBBase {

    private CHMB_Users myUser = null;
    LinearLayout ll_master = null;
    private ListView lv_detail = null;
    /**
     * One-based record type parsed from the "type" extra. It picks which master and detail fields
     * get filled, and the row type - 1 in both setting tables. It must be 1 to 11 or the tables
     * are indexed out of bounds.
     */
    private int iType;
    private String strTitile;

    /**
     * Only the master matching iType is assigned in getBundleData. The others stay null.
     */
    private CHMB_R01 aMasterR1 = null;
    private CHMB_R02 aMasterR2 = null;
    private CHMB_R03 aMasterR3 = null;
    private CHMB_R09 aMasterR9 = null;
    private CHMB_R11 aMasterR11 = null;

    /**
     * Filled in getDetailData for the current iType only. The adapter reads these arrays directly.
     */
    private CHMB_R01D[] aDetailR1 = null;
    private CHMB_R02D[] aDetailR2 = null;
    private CHMB_R03D[] aDetailR3 = null;
    private CHMB_R09D[] aDetailR9 = null;
    private CHMB_R11D[] aDetailR11 = null;


    /**
     * Outer index is iType - 1. Each pair is {field name, label}. The {"-", "-"} entries for types
     * 4 to 8 and 10 keep the indexes aligned with the type numbers. Pair order is the on-screen
     * order.
     */
    final String[][][] aMasterSetting = new String[][][]{
            new String[][]{{"HBR1_DATA_04", "醫事機構名稱"}, {"HBR1_DATA_05", "就醫日期"}, {"HBR1_DATA_09", "疾病分類名稱"}},
            new String[][]{{"HBR2_DATA04", "醫事機構代碼"}, {"HBR2_DATA05", "入院日期"}, {"HBR2_DATA06", "出院日期"}, {"HBR2_DATA11", "疾病分類名稱"}},
            new String[][]{{"HBR3_DATA04", "醫事機構代碼"}, {"HBR3_DATA05", "就醫日期"}, {"HBR3_DATA08", "疾病分類名稱"}},
            new String[][]{{"-", "-"}},
            new String[][]{{"-", "-"}},
            new String[][]{{"-", "-"}},
            new String[][]{{"-", "-"}},
            new String[][]{{"-", "-"}},
            new String[][]{{"HBR9_DATA04", "醫事機構名稱"}, {"HBR9_DATA05", "就醫日期"}, {"HBR9_DATA08", "疾病分類名稱"}, {"HBR9_DATA10", "處置名稱"}},
            new String[][]{{"-", "-"}},
            new String[][]{{"HBR11_DATA01", "篩檢類別"}, {"HBR11_DATA02", "檢查項目名稱"}},
    };

    /**
     * Same indexing and pair layout as aMasterSetting. Here the field names are read from one
     * detail record per list row.
     */
    final String[][][] aDetailSetting = new String[][][]{
            new String[][]{{"HBR1D_DATA_02", "醫囑名稱"}, {"HBR1D_DATA_03", "醫囑總量"}, {"HBR1D_DATA_04", "給藥日數"}},
            new String[][]{{"HBR2D_DATA_02", "醫囑執行起日"}, {"HBR2D_DATA_03", "醫囑執行迄日"}, {"HBR2D_DATA_05", "醫囑名稱"}, {"HBR2D_DATA_06", "醫囑總量"}},
            new String[][]{{"HBR3D_DATA02", "醫囑名稱"}, {"HBR3D_DATA03", "醫囑總量"}, {"HBR3D_DATA05", "牙位名稱"}, {"HBR3D_DATA06", "給藥日數"}},
            new String[][]{{"-", "-"}},
            new String[][]{{"-", "-"}},
            new String[][]{{"-", "-"}},
            new String[][]{{"-", "-"}},
            new String[][]{{"-", "-"}},
            new String[][]{{"HBR9D_DATA02", "醫囑名稱"}, {"HBR9D_DATA03", "醫囑總量"}, {"HBR9D_DATA04", "給藥日數"}},
            new String[][]{{"-", "-"}},
            new String[][]{{"HBR11D_DATA01", "就醫日期"}, {"HBR11D_DATA02", "醫事機構名稱"}, {"HBR11D_DATA03", "檢查(驗)結果"}, {"HBR11D_DATA04", "建議"}},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hmb_a_m100i05_hmb_details);
        // Must run first, because every later step reads iType, the master record or the title
        // that it stores.
        getBundleData();
        initUI();
        getMaster();
        // Runs after initUI because it sets the adapter on lv_detail. It fills the detail array
        // before creating the adapter, so the first getCount already sees the records.
        getDetailData();
        initToolBar();
    }

    //初始化toolbar
    private void initToolBar() {
        TextView txt_hmb_title = (TextView) findViewById(R.id.txt_hmb_title);
        txt_hmb_title.setText(this.strTitile);

        Button btn_hmb_back = (Button) findViewById(R.id.btn_hmb_back);
        btn_hmb_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //back
                finish();
            }
        });
    }

    private void getBundleData() {
        // Expects the extras "UserSelected", "type", "the_title" and "master". If the intent has
        // no extras at all, the next line fails on null.
        Bundle mBundle = this.getIntent().getExtras();
        this.myUser = (CHMB_Users) mBundle.getSerializable("UserSelected");
        // The type travels as a string. A non-numeric value throws NumberFormatException here.
        this.iType = Integer.valueOf(mBundle.getString("type"));
        this.strTitile = mBundle.getString("the_title");
        // The serialized master must match the type, for example "2" with a CHMB_R02, or the cast
        // throws. Any other type value leaves every master null.
        switch (this.iType) {
            case 1:
                this.aMasterR1 = (CHMB_R01) mBundle.getSerializable("master");
                break;
            case 2:
                this.aMasterR2 = (CHMB_R02) mBundle.getSerializable("master");
                break;
            case 3:
                this.aMasterR3 = (CHMB_R03) mBundle.getSerializable("master");
                break;
            case 9:
                this.aMasterR9 = (CHMB_R09) mBundle.getSerializable("master");
                break;
            case 11:
                this.aMasterR11 = (CHMB_R11) mBundle.getSerializable("master");
                break;
        }
        // Dereferences myUser, so a missing "UserSelected" extra throws here.
        Log.d("CHMB_Users", this.myUser.HBUR_USER_ID);
    }

    private void initUI() {
        this.ll_master = (LinearLayout) findViewById(R.id.ll_m100i05_master);
        this.lv_detail = (ListView) findViewById(R.id.lv_m100i105_details);
    }

    private void getDetailData() {
        // Each loader is given the master record chosen by iType and returns its detail records.
        // Types without a case leave every detail array null.
        switch (this.iType) {
            case 1:
                this.aDetailR1 = CHMB_R01D.get_CHMB_R01D(this.aMasterR1);
                break;
            case 2:
                this.aDetailR2 = CHMB_R02D.get_CHMB_R02D(this.aMasterR2);
                break;
            case 3:
                this.aDetailR3 = CHMB_R03D.get_CHMB_R03D(this.aMasterR3);
                break;
            case 9:
                this.aDetailR9 = CHMB_R09D.get_CHMB_R09D(this.aMasterR9);
                break;
            case 11:
                this.aDetailR11 = CHMB_R11D.get_CHMB_R11D(this.aMasterR11);
                break;
        }

        // The adapter holds no data of its own. It reads iType and the detail arrays from the
        // activity on every call.
        MyAdapter myAdapter = new MyAdapter(this);
        this.lv_detail.setAdapter(myAdapter);
    }

    private void getMaster() {
        //取得布局服務
        LayoutInflater factory = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //取得插入列表的ViewGrop
        ViewGroup itemGroup = (ViewGroup) findViewById(R.id.ll_m100i05_master);

        // Walks the settings backwards and inserts each view at index 0, so the final order
        // matches the table. For type 1, with three pairs: [item2], then [sep, item2], then
        // [item1, sep, item2], and so on, ending as [item0, sep, item1, sep, item2].
        for (int i = this.aMasterSetting[this.iType - 1].length - 1; i >= 0; i--) {
            View itemT = factory.inflate(R.layout.hmb_li_m100i05_master, null);
            // The last entry, processed first, gets no separator. This puts lines only between
            // rows and never at either end.
            if (i != this.aMasterSetting[this.iType - 1].length - 1) {
                itemGroup.addView(factory.inflate(R.layout.hmb_li_hline, null), 0, new ViewGroup.LayoutParams(-1, -1));
            }
            TextView listItemName = (TextView) itemT.findViewById(R.id.txt_hmb_ltem_name);
            // Column 1 holds the label. Column 0 names the field whose value is shown.
            listItemName.setText(this.aMasterSetting[this.iType - 1][i][1]);
            TextView listItemValue = (TextView) itemT.findViewById(R.id.txt_hmb_ltem_value);
            // If the value lookup throws IllegalAccessException, the trace is printed and the row
            // still appears with its label. The value view keeps whatever the layout gives it.
            try {
                // Types 4 to 8 and 10 match no case. Their single "-" setting yields one row
                // labelled "-" with no value set.
                switch (this.iType) {
                    case 1:
                        listItemValue.setText(CCommonAPI.getObjectValue(this.aMasterR1, this.aMasterSetting[this.iType - 1][i][0]));
                        break;
                    case 2:
                        listItemValue.setText(CCommonAPI.getObjectValue(this.aMasterR2, this.aMasterSetting[this.iType - 1][i][0]));
                        break;
                    case 3:
                        listItemValue.setText(CCommonAPI.getObjectValue(this.aMasterR3, this.aMasterSetting[this.iType - 1][i][0]));
                        break;
                    case 9:
                        listItemValue.setText(CCommonAPI.getObjectValue(this.aMasterR9, this.aMasterSetting[this.iType - 1][i][0]));
                        break;
                    case 11:
                        listItemValue.setText(CCommonAPI.getObjectValue(this.aMasterR11, this.aMasterSetting[this.iType - 1][i][0]));
                        break;
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // MATCH_PARENT (-1) is used for both width and height of every inserted row.
            itemGroup.addView(itemT, 0, new ViewGroup.LayoutParams(-1, -1));
        }
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Stays 0 for types without a case, so the list is empty for them.
            int iSize = 0;
            switch (CM100I05_Details.this.iType) {
                case 1:
                    iSize = CM100I05_Details.this.aDetailR1.length;
                    break;
                case 2:
                    iSize = CM100I05_Details.this.aDetailR2.length;
                    break;
                case 3:
                    iSize = CM100I05_Details.this.aDetailR3.length;
                    break;
                case 9:
                    iSize = CM100I05_Details.this.aDetailR9.length;
                    break;
                case 11:
                    iSize = CM100I05_Details.this.aDetailR11.length;
                    break;
            }
            Log.d("getCount", String.valueOf(iSize));
            return iSize;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            // The values are only filled in when a row is built, so a recycled row would keep
            // showing another detail; build it anew for every position.
            convertView = null;
            // Because convertView was just cleared, this inflate branch runs on every call. Each
            // row is therefore built from scratch with its own field views.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.hmb_li_detail_row, null);
                holder = new ViewHolder();

                //取得布局服务
                LayoutInflater factory = (LayoutInflater) getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                //取得插入列表的ViewGrop
                ViewGroup itemGroup = (ViewGroup) convertView.findViewById(R.id.row_detail_root);

                // Same backward insert-at-0 scheme as getMaster. For type 11, its four pairs end
                // as item0, line, item1, line, item2, line, item3 inside row_detail_root.
                for (int i = CM100I05_Details.this.aDetailSetting[CM100I05_Details.this.iType - 1].length - 1; i >= 0; i--) {
                    View ViewItem = factory.inflate(R.layout.hmb_li_deteil_item, null);
                    if (i != CM100I05_Details.this.aDetailSetting[CM100I05_Details.this.iType - 1].length - 1) {
                        itemGroup.addView(factory.inflate(R.layout.hmb_li_hline, null), 0, new ViewGroup.LayoutParams(-1, -1));
                    }
                    TextView txtItemName = (TextView) ViewItem.findViewById(R.id.txt_hmb_detail_ltem_name);
                    txtItemName.setText(CM100I05_Details.this.aDetailSetting[CM100I05_Details.this.iType - 1][i][1]);
                    TextView txtItemValue = (TextView) ViewItem.findViewById(R.id.txt_hmb_detail_ltem_value);
                    try {
                        switch (CM100I05_Details.this.iType) {
                            case 1:
                                // position comes from the ListView and stays below getCount, which
                                // is the length of this same array.
                                txtItemValue.setText(CCommonAPI.getObjectValue(CM100I05_Details.this.aDetailR1[position], CM100I05_Details.this.aDetailSetting[CM100I05_Details.this.iType - 1][i][0]));
                                break;
                            case 2:
                                txtItemValue.setText(CCommonAPI.getObjectValue(CM100I05_Details.this.aDetailR2[position], CM100I05_Details.this.aDetailSetting[CM100I05_Details.this.iType - 1][i][0]));
                                break;
                            case 3:
                                txtItemValue.setText(CCommonAPI.getObjectValue(CM100I05_Details.this.aDetailR3[position], CM100I05_Details.this.aDetailSetting[CM100I05_Details.this.iType - 1][i][0]));
                                break;
                            case 9:
                                txtItemValue.setText(CCommonAPI.getObjectValue(CM100I05_Details.this.aDetailR9[position], CM100I05_Details.this.aDetailSetting[CM100I05_Details.this.iType - 1][i][0]));
                                break;
                            case 11:
                                txtItemValue.setText(CCommonAPI.getObjectValue(CM100I05_Details.this.aDetailR11[position], CM100I05_Details.this.aDetailSetting[CM100I05_Details.this.iType - 1][i][0]));
                                break;
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    itemGroup.addView(ViewItem, 0, new ViewGroup.LayoutParams(-1, -1));
                }
                // The holder stored in the tag has no view references. It only marks the row.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            return convertView;
        }
    }

    /**
     * Has no fields. getView creates one per row and stores it as the row's tag.
     */
    public final class ViewHolder {
    }
}

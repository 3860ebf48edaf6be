/*
 * Shows, for one selected user, a list of health records of one of eleven kinds, and opens a
 * detail screen for some of them. onCreate reads the user, kind number and title from the intent
 * extras. It then finds the list view, loads the records of that kind into the matching array
 * field and sets up the toolbar. The adapter builds each row from aDataSetting by reading the
 * named fields of the record through reflection. Tapping a row passes that same record to
 * CM100I05_Details, but only for kinds marked "Y" in aGoDetail.
 */
package tw.org.renmevik.phonereg.M100;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashMap;

import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R01;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R02;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R03;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R04;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R05;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R06;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R07;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R08;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R09;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R10;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_R11;
import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_Users;
import tw.org.renmevik.phonereg.M100.HMBCommon.CHMBBase;
import tw.org.renmevik.phonereg.R;

/**
 * Every per-kind table and switch is keyed by iType, as index iType-1 or as cases 1 to 11. For a
 * kind outside 1..11, getHMBData loads nothing and getCount returns 0, so the list stays empty and
 * getView and goDetail are never reached.
 */
public class CM100I04_DataList extends CHMBBase {
    // Per data type (type 1..11): whether a row can be opened in the detail screen
    final String[] aGoDetail = {
            "Y",
            "Y",
            "Y",
            "N",
            "N",
            "N",
            "N",
            "N",
            "Y",
            "N",
            "Y"
    };
    // Per data type: pairs of {field name of the record class, label shown in the list}
    final String[][][] aDataSetting = {
            {
                    {"HBR1_DATA_04", "醫事機構名稱"},
                    {"HBR1_DATA_05", "就醫日期"},
                    {"HBR1_DATA_09", "疾病分類名稱"}
            },
            {
                    {"HBR2_DATA04", "醫事機構代碼"},
                    {"HBR2_DATA05", "入院日期"},
                    {"HBR2_DATA06", "出院日期"},
                    {"HBR2_DATA11", "疾病分類名稱"}
            },
            {
                    {"HBR3_DATA04", "醫事機構代碼"},
                    {"HBR3_DATA05", "就醫日期"},
                    {"HBR3_DATA08", "疾病分類名稱"}
            },
            {
                    {"HBR4_DATA01", "上傳日期"},
                    {"HBR4_DATA02", "過敏藥物內容"},
                    {"HBR4_DATA05", "上傳醫事機構"},
                    {"HBR4_DATA06", "電話區碼"},
                    {"HBR4_DATA07", "醫事機構電話"},
                    {"HBR4_DATA08", "醫事機構地址"}
            },
            {
                    {"HBR5_DATA03", "器捐或安寧緩和醫療意願"}
            },
            {
                    {"HBR6_DATA01", "接種日期"},
                    {"HBR6_DATA02", "疫苗中文名稱"},
                    {"HBR6_DATA03", "醫事機構名稱"}

            },
            {
                    {"HBR7_DATA04", "醫事機構名稱"},
                    {"HBR7_DATA06", "檢驗(查)日期"},
                    {"HBR7_DATA10", "檢驗項目名稱"},
                    {"HBR7_DATA11", "結果值"},
                    {"HBR7_DATA12", "參考值"}

            },
            {
                    {"HBR8_DATA04", "醫事機構名稱"},
                    {"HBR8_DATA06", "檢驗(查)日期"},
                    {"HBR8_DATA10", "影像或病理報告內容"}
            },
            {
                    {"HBR9_DATA04", "醫事機構名稱"},
                    {"HBR9_DATA05", "就醫日期"},
                    {"HBR9_DATA08", "疾病分類名稱"},
                    {"HBR9_DATA10", "處置名稱"}
            },
            {
                    {"HBR10_DATA02", "檢查醫事機構名稱"},
                    {"HBR10_DATA03", "電話區碼"},
                    {"HBR10_DATA04", "醫事機構電話"},
                    {"HBR10_DATA05", "檢查日期"},
                    {"HBR10_DATA06", "一般檢查_身高"},
                    {"HBR10_DATA07", "一般檢查_體重"},
                    {"HBR10_DATA08", "一般檢查_BMI(身體質量指數)"},
                    {"HBR10_DATA09", "一般檢查_腰圍"},
                    {"HBR10_DATA10", "血壓檢查_收縮壓"},
                    {"HBR10_DATA11", "血壓檢查_舒張壓"},
                    {"HBR10_DATA13", "血壓檢查結果"},
                    {"HBR10_DATA14", "血脂肪檢查_總膽固醇(TC)"},
                    {"HBR10_DATA15", "血脂肪檢查_三酸甘油酯(TG)"},
                    {"HBR10_DATA16", "血脂肪檢查_高密度脂蛋白膽固醇(HDL)"},
                    {"HBR10_DATA17", "血脂肪檢查_低密度脂蛋白膽固醇(LDL)"},
                    {"HBR10_DATA19", "血脂肪檢查結果"},
                    {"HBR10_DATA20", "血糖檢查_飯前血糖"},
                    {"HBR10_DATA22", "血糖檢查結果"},
                    {"HBR10_DATA23", "腎功能檢查_尿素氮"},
                    {"HBR10_DATA24", "腎功能檢查_肌酸酐"},
                    {"HBR10_DATA25", "腎功能檢查_腎絲球過濾率"},
                    {"HBR10_DATA27", "腎功能檢查結果"},
                    {"HBR10_DATA28", "尿液檢查_尿液蛋白質"},
                    {"HBR10_DATA30", "代謝症候群檢查結果"},
                    {"HBR10_DATA31", "肝功能檢查_SGOT(AST或GOT)"},
                    {"HBR10_DATA32", "肝功能檢查_SGPT(ALT或GPT)"},
                    {"HBR10_DATA34", "肝功能檢查結果"},
                    {"HBR10_DATA36", "B型肝炎檢查_B型肝炎表面抗原(HBsAg)"},
                    {"HBR10_DATA38", "B型肝炎檢查結果"},
                    {"HBR10_DATA39", "C型肝炎檢查_C型肝炎抗體"},
                    {"HBR10_DATA40", "C型肝炎檢查_C型肝炎抗體(Anti-HCV)"},
                    {"HBR10_DATA42", "C型肝炎檢查結果"}
            },
            {
                    {"HBR11_DATA01", "篩檢類別"},
                    {"HBR11_DATA02", "檢查項目名稱"}

            }
    };

    /**
     * HBUR_USER_ID of this user is the key for every data load in getHMBData, and the whole object
     * is passed on to the detail screen.
     */
    private CHMB_Users myUser = null;
    private ListView lvR01 = null;
    /**
     * Kind number parsed from the "type" extra. It picks the array field, the aDataSetting entry
     * and the aGoDetail flag.
     */
    private int iType;
    /**
     * Shown in the toolbar and passed unchanged to the detail screen.
     */
    private String strTitile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hmb_a_m100i04_datalist);
        // getBundleData must run first, because getHMBData needs myUser and iType and initToolBar
        // shows strTitile. initUI must come before getHMBData, which sets the adapter on lvR01.
        getBundleData();
        initUI();
        getHMBData();
        initToolBar();
    }
    private void initToolBar(){
        TextView txtTitle = (TextView)findViewById(R.id.txt_hmb_title);
        txtTitle.setText(strTitile);

        Button btnBack = (Button)findViewById(R.id.btn_hmb_back);
        // Back only closes this activity, so nothing loaded here needs saving.
        btnBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    private void getBundleData(){
        // The extras are required. With no extras, no user, or a "type" that is missing or not a
        // number, this method throws a NullPointerException or a NumberFormatException.
        Bundle b = getIntent().getExtras();
        myUser = (CHMB_Users)b.getSerializable("UserSelected");
        // "type" arrives as text. For example, "9" becomes 9, which selects aGoDetail[8],
        // aDataSetting[8] and aDatasR9.
        iType = Integer.valueOf(b.getString("type"));
        strTitile = b.getString("the_title");
        Log.d("CHMB_Users", myUser.HBUR_USER_ID);
    }
    private void initUI(){
        lvR01 = (ListView)findViewById(R.id.lv_m100i101_r01);
        // The tapped position i is also the index into the loaded array, because getView fills row
        // i from element i of that array.
        lvR01.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                goDetail(i);
            }
        });

    }
    private void goDetail(int id){
        // For "N" kinds a tap does nothing. For "Y" kinds the user, kind and title go along with
        // the tapped record under "master". For example, kind 9, row 2 sends aDatasR9[2].
        if(aGoDetail[iType-1].equals("Y")){
            Bundle b = new Bundle();
            b.putSerializable("UserSelected", myUser);
            b.putString("type", String.valueOf(iType));
            b.putString("the_title", strTitile);
            // The cases cover only the "Y" kinds. Adding a kind to aGoDetail as "Y" also needs a
            // case here, or the detail screen receives no "master" record.
            switch(iType){
                case 1:
                    b.putSerializable("master", aDatasR1[id]);
                    break;
                case 2:
                    b.putSerializable("master", aDatasR2[id]);
                    break;
                case 3:
                    b.putSerializable("master", aDatasR3[id]);
                    break;
                case 9:
                    b.putSerializable("master", aDatasR9[id]);
                    break;
                case 11:
                    b.putSerializable("master", aDatasR11[id]);
                    break;
            }

            Intent it = new Intent();
            it.setClass(CM100I04_DataList.this, CM100I05_Details.class);
            it.putExtras(b);
            startActivity(it);
        }
    }
    /**
     * One array per kind. getHMBData fills only the one for iType and the others stay null, which
     * is why every read goes through a switch on iType.
     */
    private CHMB_R01[] aDatasR1 = null;
    private CHMB_R02[] aDatasR2 = null;
    private CHMB_R03[] aDatasR3 = null;
    private CHMB_R04[] aDatasR4 = null;
    private CHMB_R05[] aDatasR5 = null;
    private CHMB_R06[] aDatasR6 = null;
    private CHMB_R07[] aDatasR7 = null;
    private CHMB_R08[] aDatasR8 = null;
    private CHMB_R09[] aDatasR9 = null;
    private CHMB_R10[] aDatasR10 = null;
    private CHMB_R11[] aDatasR11 = null;
    private void getHMBData(){
        // Each getter loads that kind's records for the user ID. If a getter returns null,
        // getCount later throws a NullPointerException on .length.
        switch(iType){
            case 1:
                aDatasR1 = CHMB_R01.get_HMB_R01(myUser.HBUR_USER_ID);
                break;
            case 2:
                aDatasR2 = CHMB_R02.get_HMB_R02(myUser.HBUR_USER_ID);
                break;
            case 3:
                aDatasR3 = CHMB_R03.get_HMB_R03(myUser.HBUR_USER_ID);
                break;
            case 4:
                aDatasR4 = CHMB_R04.get_HMB_R04(myUser.HBUR_USER_ID);
                break;
            case 5:
                aDatasR5 = CHMB_R05.get_HMB_R05(myUser.HBUR_USER_ID);
                break;
            case 6:
                aDatasR6 = CHMB_R06.get_HMB_R06(myUser.HBUR_USER_ID);
                break;
            case 7:
                aDatasR7 = CHMB_R07.get_HMB_R07(myUser.HBUR_USER_ID);
                break;
            case 8:
                aDatasR8 = CHMB_R08.get_HMB_R08(myUser.HBUR_USER_ID);
                break;
            case 9:
                aDatasR9 = CHMB_R09.get_HMB_R09(myUser.HBUR_USER_ID);
                break;
            case 10:
                aDatasR10 = CHMB_R10.get_HMB_R10(myUser.HBUR_USER_ID);
                break;
            case 11:
                aDatasR11 = CHMB_R11.get_HMB_R11(myUser.HBUR_USER_ID);
                break;
        }
        // The adapter is created only after the array is loaded, because getCount reads its length
        // as soon as the list asks.
        MyAdapter myAdapter = new MyAdapter(this);
        lvR01.setAdapter(myAdapter);
    }

    /**
     * Holds no data of its own and reads iType and the aDatasRn arrays of the enclosing activity
     * directly.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        public MyAdapter(Context context){
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            int i = 0;
            // An unknown iType matches no case, so the count stays 0.
            switch(iType){
                case 1:
                    i = aDatasR1.length;
                    break;
                case 2:
                    i = aDatasR2.length;
                    break;
                case 3:
                    i = aDatasR3.length;
                    break;
                case 4:
                    i = aDatasR4.length;
                    break;
                case 5:
                    i = aDatasR5.length;
                    break;
                case 6:
                    i = aDatasR6.length;
                    break;
                case 7:
                    i = aDatasR7.length;
                    break;
                case 8:
                    i = aDatasR8.length;
                    break;
                case 9:
                    i = aDatasR9.length;
                    break;
                case 10:
                    i = aDatasR10.length;
                    break;
                case 11:
                    i = aDatasR11.length;
                    break;
            }
            Log.d("getCount", String.valueOf(i));
            return i;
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // The row's values are only filled in when it is built, so a recycled row
            // would keep showing another record; build it anew for every position.
            view = mInflater.inflate(R.layout.hmb_li_rows, null);
            holder = new ViewHolder();

            // The item and separator layouts are inflated with the application context's inflater,
            // separately from mInflater, which builds the row itself.
            LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup vg = (ViewGroup) view.findViewById(R.id.row_root);

            // iLen is the last index of the kind's settings, for example 2 for kind 1, which has
            // three pairs.
            int iLen = aDataSetting[iType-1].length-1;

            // Items are inserted at the top, so walk the settings backwards to keep their order
            for(int i2=iLen; i2>=0; i2--){
                View vgitem = layoutInflater.inflate(R.layout.hmb_li_items, null);
                // A separator is added before every item except the last. For kind 1, i2=2 adds C;
                // i2=1 adds a line, then B at the top; i2=0 adds a line, then A. The result is A,
                // line, B, line, C, so n items get n-1 lines.
                if(i2 != iLen){
                    View vg_hline = layoutInflater.inflate(R.layout.hmb_li_hline, null);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    vg.addView(vg_hline, 0, params);
                }
                TextView tv = (TextView)vgitem.findViewById(R.id.txt_hmb_ltem_name);
                // The label is the second element of the pair. The first element names the field
                // whose value is shown next to it.
                tv.setText(aDataSetting[iType-1][i2][1]);
                TextView tv2 = (TextView)vgitem.findViewById(R.id.txt_hmb_ltem_value);
                try {
                    // Each case passes the record at list position i from the kind's array,
                    // together with the field name from the current pair.
                    switch(iType){
                        case 1:
                            tv2.setText(getObjectValue(aDatasR1[i], aDataSetting[iType-1][i2][0]));
                            break;
                        case 2:
                            tv2.setText(getObjectValue(aDatasR2[i], aDataSetting[iType-1][i2][0]));
                            break;
                        case 3:
                            tv2.setText(getObjectValue(aDatasR3[i], aDataSetting[iType-1][i2][0]));
                            break;
                        case 4:
                            tv2.setText(getObjectValue(aDatasR4[i], aDataSetting[iType-1][i2][0]));
                            break;
                        case 5:
                            tv2.setText(getObjectValue(aDatasR5[i], aDataSetting[iType-1][i2][0]));
                            break;
                        case 6:
                            tv2.setText(getObjectValue(aDatasR6[i], aDataSetting[iType-1][i2][0]));
                            break;
                        case 7:
                            tv2.setText(getObjectValue(aDatasR7[i], aDataSetting[iType-1][i2][0]));
                            break;
                        case 8:
                            tv2.setText(getObjectValue(aDatasR8[i], aDataSetting[iType-1][i2][0]));
                            break;
                        case 9:
                            tv2.setText(getObjectValue(aDatasR9[i], aDataSetting[iType-1][i2][0]));
                            break;
                        case 10:
                            tv2.setText(getObjectValue(aDatasR10[i], aDataSetting[iType-1][i2][0]));
                            break;
                        case 11:
                            tv2.setText(getObjectValue(aDatasR11[i], aDataSetting[iType-1][i2][0]));
                            break;
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Inserting at index 0 puts this item above everything added for higher i2.
                vg.addView(vgitem, 0, params);
            }

            view.setTag(holder);
            return view;
        }
    }
    public final class ViewHolder{
    }
    // Returns the value of the declared field with the given name as text, or "" if there is none
    public static String getObjectValue(Object object, String fieldName) throws  IllegalArgumentException, IllegalAccessException {
        String rv = "";
        Class cls = object.getClass();
        HashMap<String, Object> map = new HashMap<>();
        // getDeclaredFields lists only fields of the record's own class, so a field inherited from
        // a superclass is never found and yields "".
        Field[] fs = cls.getDeclaredFields();

        for (int index = 0; index < fs.length; ++index) {
            Field f = fs[index];
            String name = f.getName();
            if(name.equals(fieldName)){
                // String.valueOf turns a null field into the text "null" and a number such as 170
                // into "170". Field names are unique within a class, so at most one match sets rv.
                rv = String.valueOf(f.get(object));
                Log.d("get value ",name + " / " + rv);
            }
        }

        return rv;
    }
}

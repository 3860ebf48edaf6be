/*
 * Lets the user browse symptoms from the local SQLCipher database and see which departments of the
 * current hospital treat the chosen one. getMaster loads the distinct symptom names into the left
 * list, whose custom adapter highlights the selected row, selects the first row and calls
 * getDetail. getDetail queries the departments for that symptom and this hospital into the second
 * list. Tapping a symptom moves the highlight and reloads the detail, and tapping a department
 * that allows registration opens its doctor list. mySymptomList and mySymptomListDetail run
 * parallel to the two lists' rows, which is how click positions map back to records.
 */
package tw.org.renmevik.phonereg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.M03_Reg.M03_I13_Reg_Doctor_List;
import tw.org.renmevik.phonereg.dataclass.CSymptom;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;

public class M09_I11_Symption_Query extends Activity implements
        View.OnClickListener {
    private Button btnQuery;
    private Button btnBack;
    private TextView txtQuery;
    /**
     * Element i is row i of myListView; only the symptoms field is filled by getMaster.
     */
    private CSymptom[] mySymptomList;
    /**
     * Runs parallel to mylist2 and the detail rows; rebuilt on each getDetail call.
     */
    private CSymptom[] mySymptomListDetail;
    private ArrayList<HashMap<String, String>> mylist;
    private ArrayList<HashMap<String, String>> mylist2;
    private ProgressDialog myDialog;
    private SimpleAdapter adapter;
    private SimpleAdapter adapter2;
    private ListView myListView;
    private ListView myListViewDetail;
    private String hospitalID;
    private String hospitalName;
    private MyAdapter mAdapter;//其实这是一个内部类，你可以自己声明个外部类，把这个内部类代码放到外部类中
    /**
     * Hospital database opened through the MyDB singleton with the key from MyKey; both queries
     * use it.
     */
    private SQLiteDatabase db;
    /**
     * Row the adapter draws as selected; -1 until getMaster selects row 0.
     */
    private int mItemIndex = -1;//初始化点击位置

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m09_i11_symptom_query);
        // The launching intent must carry extras with "hospital" and "hospitalName".
        Bundle b = this.getIntent().getExtras();
        hospitalID = b.getString("hospital");//hospitalID
        hospitalName = b.getString("hospitalName");//hospitalName
        btnQuery = (Button) findViewById(R.id.btn_m09i11_query);
        btnBack = (Button) findViewById(R.id.btn_m09i11_back);
        txtQuery = (TextView) findViewById(R.id.txt_m09i11_symptom);
        myListView = (ListView) findViewById(R.id.lst_m09i11_stmptiom);
        myListViewDetail = (ListView) findViewById(R.id.lst_m09i11_stmptiom_detail);

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the selection, then sets the adapter again so every visible row redraws
                // with the new highlight before the detail list is reloaded.
                mAdapter.setSelectItem(position);
                myListView.setAdapter(mAdapter);

                getDetail(position);
                myListView.setSelection(position);
            }
        });

        myListViewDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // SimpleAdapter returns the row's map, and its index in mylist2 is the matching
                // index in mySymptomListDetail.
                gotoReg(mylist2.indexOf(parent.getItemAtPosition(position)));
            }
        });


        // Opened before getMaster, since both getMaster and getDetail query it.
        db = MyDB.getInstance(MyKey.getInstance(this).key, this).hospitalDB;
        btnQuery.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        getMaster();
    }

    private void gotoReg(int position) {
        // Only departments whose canReg is "Y" open the doctor list; taps on other rows do
        // nothing.
        if (mySymptomListDetail[position].canReg.equals("Y")) {
            Bundle mBundle = new Bundle();
            mBundle.putString("hospital", hospitalID);
            mBundle.putString("hospitalName", hospitalName);
            mBundle.putString("divID", mySymptomListDetail[position].divID);
            mBundle.putString("divCName", mySymptomListDetail[position].divCName);
            mBundle.putString("qrCodeUrl", "");
            mBundle.putString("fromType", "dept");
            Intent intent = new Intent(M09_I11_Symption_Query.this, M03_I13_Reg_Doctor_List.class);
            intent.putExtras(mBundle);
            startActivity(intent);
        }

    }

    /**
     * Joins symption to SymptionDept on DeptId, filtered by this hospital and the chosen symptom
     * name through ? placeholders; "distinct" drops repeated department rows. Each row gives
     * department ID, name and canReg.
     */
    private void getDetail(int position) {
        String SQL = "select distinct symption.DeptId,SymptionDept.nameCHT,SymptionDept.canReg from SymptionDept,symption " +
                "where SymptionDept.hospital=? and symption.DeptId=SymptionDept.deptId and symption.SymptionName=? ";
        Cursor cursorRecord = db.rawQuery(SQL, new String[]{String.valueOf(hospitalID),
                String.valueOf(mySymptomList[position].symptoms)});
        // When no rows come back, moveToFirst fails and the detail array and list stay empty.
        mySymptomListDetail = new CSymptom[0];
        mylist2 = new ArrayList<HashMap<String, String>>();
        if (cursorRecord != null) {
            if (cursorRecord.moveToFirst()) {
                // Sized to the row count; the loop advances the cursor once per index, so element
                // i holds row i.
                mySymptomListDetail = new CSymptom[cursorRecord.getCount()];
                mylist2 = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < cursorRecord.getCount(); i++) {
                    CSymptom aKey = new CSymptom();
                    aKey.divID = cursorRecord.getString(0);
                    aKey.divCName = cursorRecord.getString(1);
                    aKey.canReg = cursorRecord.getString(2);
                    mySymptomListDetail[i] = aKey;
                    //设置listView项内容
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("divCName", aKey.divCName);
                    mylist2.add(map);
                    cursorRecord.moveToNext();
                }
            }
            cursorRecord.close();
            cursorRecord = null;
        }

        // A new adapter on each call shows only divCName, one department per row.
        adapter2 = new SimpleAdapter(
                this, mylist2,
                R.layout.list_items_small,
                new String[]{"divCName"},
                new int[]{R.id.txtListItem});
        myListViewDetail.setAdapter(adapter2);
        myListViewDetail.setTextFilterEnabled(true);
    }

    public void getMaster() {
        // Lists distinct symptom names with no hospital filter; the hospital is applied only in
        // getDetail.
        String SQL = "select distinct SymptionName from symption ";
        Cursor cursorRecord = db.rawQuery(SQL, null);
        if (cursorRecord != null) {
            if (cursorRecord.moveToFirst()) {
                mySymptomList = new CSymptom[cursorRecord.getCount()];
                mylist = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < cursorRecord.getCount(); i++) {
                    CSymptom aKey = new CSymptom();
                    // The column is looked up by name rather than by position.
                    aKey.symptoms = cursorRecord.getString(cursorRecord
                            .getColumnIndex("SymptionName"));
                    mySymptomList[i] = aKey;
                    //设置listView项内容
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("symptoms", aKey.symptoms);
                    mylist.add(map);
                    cursorRecord.moveToNext();
                }
            }
            cursorRecord.close();
            cursorRecord = null;
        }
        // Pre-selects row 0 and loads its departments so the detail list matches the highlight on
        // first display; getDetail(0) needs at least one symptom, since it reads mySymptomList[0].
        mAdapter = new MyAdapter(M09_I11_Symption_Query.this);
        myListView.setAdapter(mAdapter);
        myListView.setSelection(0);//预选第一个
        mAdapter.setSelectItem(0);
        getDetail(0);


    }

    public void onClick(View view) {
        // Back closes this screen; the query button calls doStmptiomQuery.
        switch (view.getId()) {
            case R.id.btn_m09i11_back:
                finish();
                break;
            case R.id.btn_m09i11_query:
                doStmptiomQuery();
                break;
            default:
                break;
        }
    }

    private void goRegList(int position) {
        Bundle mBundle = new Bundle();

        mBundle.putString("hospital", hospitalID);
        mBundle.putString("hospitalName", hospitalName);
        mBundle.putString("divID", mySymptomList[position].divID);
        mBundle.putString("divCName", mySymptomList[position].divCName);
        mBundle.putString("qrCodeUrl", "");
        mBundle.putString("fromType", "dept");

        Intent intent = new Intent(M09_I11_Symption_Query.this,
                M03_I13_Reg_Doctor_List.class);

        intent.putExtras(mBundle);
        startActivity(intent);
    }

    private void doStmptiomQuery() {
    }

    /**
     * 自定义控件集合
     */
    public final class ViewHolder {
        TextView txtSymptom;
        ImageView imgArrow;

    }

    /**
     * 继承BaseAdapter实现自定义适配器
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        /**
         * 构造函数 ，传入上下文
         *
         * @param context 上下文
         */
        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mySymptomList.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Only stores the index; the rows change only when the list redraws, which is why the
         * click handler sets the adapter again.
         */
        public void setSelectItem(int position) {
            mItemIndex = position;//获取点击的ListView当前位置
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_items_selector, null);

                holder = new ViewHolder();

                holder.txtSymptom = (TextView) convertView
                        .findViewById(R.id.txtListItem);
                holder.imgArrow = (ImageView) convertView.findViewById(R.id.img_item_selector_arrow);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtSymptom.setText(mySymptomList[position].symptoms);
            // Both branches set the background, text color and arrow visibility, because a
            // recycled view keeps the styling of whatever row it showed before.
            if (position == mItemIndex) {//判断当前位置的ListView点击状态
                convertView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                holder.txtSymptom.setTextColor(getResources().getColor(R.color.normalTextColor));
                holder.imgArrow.setVisibility(View.VISIBLE);
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.groupBackGround));
                holder.txtSymptom.setTextColor(getResources().getColor(R.color.colorWhite));
                holder.imgArrow.setVisibility(View.GONE);
            }

            return convertView;
        }

    }
}

/*
 * Entry screen of the drug-alert module: onCreate prepares the encrypted database and this
 * patient's settings row, reads the hospital extras, builds the function list from an inline JSON
 * array, and then shows the license dialog if the patient has not yet accepted it. Tapping a list
 * row reads that row's JSON entry, resolves its "item" class by name and starts it with the entry
 * and hospital values as extras. The static mSQLite handle opened here is the one CM23I02_Setting
 * later reads through CM23I01_Main.mSQLite. The settings button opens that screen, and back closes
 * this one.
 */
package tw.org.renmevik.phonereg.M23_DrugAlert;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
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

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tw.org.renmevik.phonereg.M11.M11_GlobalVar;
import tw.org.renmevik.phonereg.M23_DrugAlert.Common.CDrugAlertDatabase;
import tw.org.renmevik.phonereg.M23_DrugAlert.Common.CM23Base;
import tw.org.renmevik.phonereg.M23_DrugAlert.Common.CPatSetting;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM23I01_Main extends CM23Base {
    private CPatSetting myPatSetting;

    final public class ViewHolder {
        TextView txtDisplayName;
    }
    /**
     * Holds the application context rather than the activity. It is assigned on every onCreate.
     */
    public static Context mContext;
    /**
     * Assigned in initDB and shared statically, so the settings screen can use the database only
     * after this activity has run initDB.
     */
    public static SQLiteDatabase mSQLite;

    /**
     * Each entry has a list label in "display", a dispatch kind in "type" ("C" is the only kind
     * goNext acts on), and a fully qualified activity class name in "item". The labels carry an
     * embedded newline.
     */
    private String jsonFunctions="[\n" +
            "{\"display\":\"新增用藥清單\n\",\"type\":\"C\",\"item\":\"tw.org.renmevik.phonereg.M23_DrugAlert.CM23I03_DrugNew\"}\n" +
            ",{\"display\":\"用藥提醒清單\n\",\"type\":\"C\",\"item\":\"tw.org.renmevik.phonereg.M23_DrugAlert.CM23I04_DrugAlertList\"}\n" +
            "]";
    private String hospitalID="";
    private String hospitalName="";

    /**
     * Stays null until initUI parses jsonFunctions, and it keeps that value if parsing fails. Both
     * the adapter and goNext index into it by list position.
     */
    private JSONArray aryFunctions=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m23i01_activity_main);

        mContext=this.getApplicationContext();

        initDB();
        getBundleData();
        initToolBar();
        initUI();
        // The ID is upper-cased so it matches the key that initDB used when it inserted the
        // settings row.
        myPatSetting=CPatSetting.getPtSetting(M11_GlobalVar.getInstance().memberInfo.IdentifyNumber.toUpperCase());
        CCommonAPI.DLog("myPatSetting",myPatSetting.IDNUMBER);
        procPat1stTime();
    }
    /**
     * 病患User 第一次使用
     */
    private void procPat1stTime(){
        // A null DT_VIEWLINCENCE means the license was never accepted. Accepting stores it, so
        // later launches skip the dialog.
        if(myPatSetting.DT_VIEWLINCENCE==null){
            CCommonAPI.DLog("M23I01","new");
            showLinenceDialog();
        }
    }

    /**
     * 授權聲明文字方塊
     */
    private void showLinenceDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.drugAlertLinenceTitle));


        builder.setMessage("\n"+getString(R.string.drugAlertLinence)+"\n\n");

        builder.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Records acceptance for this patient ID. Until that happens, the dialog reappears
                // on every launch.
                CPatSetting.updateDT_VIEWLINCENCE(myPatSetting.IDNUMBER);
                dialog.dismiss();
                mAlertDialog=null;
            }
        });
        builder.setNegativeButton(getString(R.string.notaccept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mAlertDialog=null;
                // Declining closes the whole screen without recording anything, so the module
                // cannot be used until the patient accepts.
                finish();
            }
        });
        // Non-cancelable, so the back key or an outside touch cannot dismiss the dialog without a
        // choice being made.
        builder.setCancelable(false);

        mAlertDialog=builder.create();
        mAlertDialog.show();
        // The buttons only exist after show(), so they must be styled after that call and not on
        // the builder.
        Button buttonPositive = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button buttonNegative = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button buttonNeutral = mAlertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);

        buttonPositive.setTextColor(getResources().getColor(R.color.colorWhite));//Positive按鈕文字白色
        buttonNegative.setTextColor(getResources().getColor(R.color.colorWhite));//Negative按鈕文字白色
        buttonPositive.setBackground(getResources().getDrawable(R.drawable.light_blue_button));
        buttonNegative.setBackground(getResources().getDrawable(R.drawable.light_blue_button));

        //讓文字方塊按鈕變大
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)buttonPositive.getLayoutParams();//取得button佈局
        // Weight 1 with zero width makes the two buttons split the row equally.
        layoutParams.weight = 1;//佈局比重設為1
        layoutParams.width = 0;//佈局寬度設為0
        layoutParams.gravity= Gravity.CENTER_HORIZONTAL;//佈局內容居中
        layoutParams.leftMargin=10;
        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams)buttonNegative.getLayoutParams();//取得button佈局
        layoutParams2.weight = 1;//佈局比重設為1
        layoutParams2.width = 0;//佈局寬度設為0
        layoutParams2.gravity=Gravity.CENTER_HORIZONTAL;
    }

    private void initDB(){
        // Creates the database file's parent directory if it is absent. mkdir creates a single
        // level only.
        File f1 = getDatabasePath(CDrugAlertDatabase.getSQLPath(CM23I01_Main.this));
        File f2=new File(f1.getParent());
        if(!f2.exists())
            f2.mkdir();

        mSQLite=CDrugAlertDatabase.getDB();
        CDrugAlertDatabase.initDataBase();
        CCommonAPI.DLog("M23i01id",M11_GlobalVar.getInstance().memberInfo.IdentifyNumber);
        // Inserts this patient's settings row, keyed by the upper-cased ID, before onCreate reads
        // it back with getPtSetting.
        CPatSetting.insertDRUGALERT_PAT_SETTINGData(M11_GlobalVar.getInstance().memberInfo.IdentifyNumber.toUpperCase(), mSQLite);
    }

    private void getBundleData(){
        CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());

        Bundle b = this.getIntent().getExtras();
        // Read under the keys "hospital" and "hospitalName". goNextClass forwards the first one
        // under the different key "hospitalID".
        hospitalID=b.getString("hospital");
        hospitalName=b.getString("hospitalName");
        CCommonAPI.DLog("M23I01hospitalID",hospitalID);
    }

    /**
     * Init Toolbar
     */
    private void initToolBar(){
        CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());

        ((TextView)findViewById(R.id.txt_m23i01_title)).setText(getString(R.string.m23i01_title));
    }

    private void initUI(){
        try{
            // A parse failure is swallowed, which leaves aryFunctions null.
            aryFunctions=new JSONArray(jsonFunctions);

            CCommonAPI.DLog("array_count",String.valueOf(aryFunctions.length()));
        }catch (JSONException e){
        }
        ListView item = findViewById(R.id.lv_m23i01_functions);
        item.setAdapter(new MyAdapter(this));
        item.setOnItemClickListener (new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is also the index into aryFunctions, because the adapter
                // renders the entries in array order.
                goNext(position);
            }
        });

        Button btnSetting = findViewById(R.id.btn_m23i01_setting);
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goM23I02Setting();
            }
        });

        Button btnBack = findViewById(R.id.btn_m23i01_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void goNext(int index){
        CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
        try{
            JSONObject jsonObject=aryFunctions.getJSONObject(index);
            CCommonAPI.DLog("type",jsonObject.getString("type"));
            CCommonAPI.DLog("json",jsonObject.toString());
            // Only "C" entries launch anything. Any other type makes the tap do nothing.
            if(jsonObject.getString("type").equals("C"))
                goNextClass(jsonObject);
        }catch (JSONException e){

        }
    }

    private void goNextClass(JSONObject json){
        CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
        Class classnm;
        Bundle b=new Bundle();
        try{
            // Resolves the activity by name through reflection. If the class is missing or a key
            // is absent, the exception is swallowed and no screen opens.
            classnm=Class.forName(json.getString("item"));
            CCommonAPI.DLog("item",json.getString("item"));
            Intent itWork=new Intent(this, classnm);
            // The target receives its whole JSON entry plus both hospital values.
            b.putString("json",json.toString());
            b.putString("hospitalID",hospitalID);
            b.putString("hospitalName", hospitalName);
            itWork.putExtras(b);
            startActivity(itWork);
        }catch (JSONException e){
        }catch (ClassNotFoundException e){
        }
    }

    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count equals the number of parsed function entries.
            return aryFunctions.length();
        }

        @Override
        public Object getItem(int position) {
            // The click handler works from positions, so getItem and getItemId return
            // placeholders.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Reuses recycled row views, caching the TextView lookup in a ViewHolder stored as the
            // view's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.common_item_users, null);

                holder = new ViewHolder();
                holder.txtDisplayName = convertView.findViewById(R.id.txt_li_common_item_user_id);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            try{
                JSONObject jsonObject=aryFunctions.getJSONObject(position);
                holder.txtDisplayName.setText(jsonObject.getString("display"));
            }catch (JSONException e){
                e.printStackTrace();
            }
            return convertView;
        }
    }

    private void goM23I02Setting(){
        Bundle b=new Bundle();
        Intent itWork=new Intent();
        itWork.putExtras(b);
        // CLEAR_TOP means that if the settings screen is already in the task, the activities above
        // it are removed and the existing instance is reused.
        itWork.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        itWork.setClass(this, CM23I02_Setting.class);
        startActivity(itWork);
    }
}

/*
 * Shows an editing screen for an inpatient's contact details: mobile phone, city, address, and a
 * relative's name, relation and phone. onCreate reads the extras, starts a background fetch of the
 * stored contact record, and then builds the UI, which fills the city and relation spinners from
 * JSON assets. When the fetch finishes, a main-thread handler prefills the fields and spinner
 * selections from the first returned record. OK checks the four text fields, then submits them on
 * a worker thread and shows a completion dialog that leads to the main screen. Cancel opens the
 * logon screen. After each call, success or failure is read from static fields on CInPatContract.
 */
package tw.org.renmevik.phonereg.M24_Inpatientappointment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import tw.org.renmevik.phonereg.M24_Inpatientappointment.Common.CM24Base;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.Common.CM24Common_Logon;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.DataClass.CInPatContract;
import tw.org.renmevik.phonereg.M24_Inpatientappointment.DataClass.CPatRegData;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.dataclass.CTaiwanCity;

//  聯絡資訊填寫 [CM24I05_ContractInfo]
public class CM24I05_ContractInfo extends CM24Base {
    /**
     * Passed on unchanged to the logon screen when the user cancels.
     */
    private String theNext = "";
    /**
     * Read from the extras; its theInPatInfo.LOC and CHTNO identify the patient for both the fetch
     * and the save call.
     */
    private CPatRegData theRegData;
    // ws contract data
    private ArrayList<CInPatContract> alInPatContract;
    // 縣市 List
    private List<CTaiwanCity> myCitys;

    /**
     * Gson fills this element type from relation.json, so its field names must match the JSON
     * keys.
     */
    public class CRelation {
        public String RelationCode;
        public String RelationName;

        /**
         * The ArrayAdapter displays each item's toString, so the spinner shows RelationName, while
         * RelationCode is the value that gets saved.
         */
        @Override
        public String toString() {
            return this.RelationName;
        }
    }
    /**
     * Built from the same list the spinner adapter wraps, so a spinner position is also an index
     * into this list.
     */
    private List<CRelation> myRelation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m24i05_activity_contract);

        getBundlgData();
        // The fetch starts before initUI, yet its handler reads myCitys and myRelation. This works
        // because the handler runs on the main thread, which is busy until onCreate returns, and
        // by then initUI has filled both lists.
        getWS35_3157E63_Contact();
        initUI();
    }

    /**
     * 解析關係資料
     */
    private void paserRelarion() {
        // 解析 JSON 檔
        String sJsonData =  CCommon.getJsonFromAssets(getApplicationContext(), "relation.json");
        CCommonAPI.ILog("relation.json", sJsonData);

        // A TypeToken subclass keeps the generic List<CRelation> type that erasure would otherwise
        // lose, so Gson builds CRelation objects rather than maps.
        Type type = new TypeToken<List<CRelation>>(){}.getType();
        myRelation = new Gson().fromJson(sJsonData, type);

        ArrayAdapter<CRelation> theCRelationArrayAdapter = new ArrayAdapter(
                getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item,
                myRelation);
        Spinner theSpinner = (Spinner)findViewById(R.id.sp_m24i05_ptrlt);
        theSpinner.setAdapter(theCRelationArrayAdapter);
    }

    /**
     * 解析縣市資料
     */
    private void paserTaiwanCitys() {
        // 解析 JSON 檔
        String sJsonData =  CCommon.getJsonFromAssets(getApplicationContext(), "taiwan.json");
        CCommonAPI.ILog("taiwan.json", sJsonData);

        Type type = new TypeToken<List<CTaiwanCity>>(){}.getType();
        myCitys = new Gson().fromJson(sJsonData, type);

        ArrayAdapter<CTaiwanCity> theCTaiwanCityArrayAdapter = new ArrayAdapter(
                getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item,
                myCitys);
        Spinner theSpinner = (Spinner)findViewById(R.id.sp_m24i05_city);
        theSpinner.setAdapter(theCTaiwanCityArrayAdapter);
    }

    /**
     * 設定畫面內容
     */
    @Override
    protected void initUI() {
        setTitleBack();
        // The spinners must be filled here before the contact fetch can select entries in them by
        // index.
        paserTaiwanCitys();
        paserRelarion();

        // 確定
        final Button btn_m24i05_ok = findViewById(R.id.btn_m24i05_ok);
        btn_m24i05_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doWS35_3157E62_setContractInfo();
            }
        });
        // 取消
        final Button btn_m24i05_cancel = findViewById(R.id.btn_m24i05_cancel);
        btn_m24i05_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back2Logon();
            }
        });
    }

    /**
     * 資料檢查並更新聯絡資訊
     */
    private void doWS35_3157E62_setContractInfo() {
        // 檢查必填資料
        final String strTel = ((EditText) findViewById(R.id.edt_m24i05_tel)).getText().toString();
        final String strAddr = ((EditText) findViewById(R.id.edt_m24i05_addr)).getText().toString();
        final String strptrcnm = ((EditText) findViewById(R.id.edt_m24i05_ptrcnm)).getText().toString();
        final String strptrtel = ((EditText) findViewById(R.id.edt_m24i05_ptrtel)).getText().toString();

        // Collects one label per empty field, separated by newlines. For example, an empty phone
        // and an empty relative phone produce two lines. Only an exact empty string counts as
        // missing, so whitespace-only input passes.
        String sTemp = "";
        if (strTel.equals(""))
            sTemp = "--- 行動電話 ---";
        if (strAddr.equals("")) {
            if (!sTemp.equals(""))
                sTemp += "\n";
            sTemp += "--- 聯絡地址 ---";
        }
        if (strptrcnm.equals("")) {
            if (!sTemp.equals(""))
                sTemp += "\n";
            sTemp += "--- 親友姓名 ---";
        }
        if (strptrtel.equals("")) {
            if (!sTemp.equals(""))
                sTemp += "\n";
            sTemp += "--- 親友電話 ---";
        }
        // Any missing field stops the method here, before a progress dialog or a network call is
        // started.
        if (!sTemp.equals("")) {
            CCommonAPI.showMessageDlg(this, "錯誤",
                    "請輸入以下資料\n" + sTemp);
            return;
        }

        // A dialog is only created when none is showing; a showing one is reused.
        if (myDialog == null || !myDialog.isShowing()) {
            myDialog = ProgressDialog.show(this, "", "[WS35_3157E62]\n" +
                    getString(R.string.loading), true);
        }
        // Created on the main thread, so handleMessage runs there and can dismiss dialogs and
        // start the next screen.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // 處理訊息
                // dismiss
                myDialog.dismiss();

                // The save call reports its outcome only through the static strErrorID and
                // strErrMsg fields; an empty ID is taken as success.
                if (!CInPatContract.strErrorID.equals("")) {        // 回傳錯誤
                    CCommonAPI.showMessageDlg(CM24I05_ContractInfo.this, "", CInPatContract.strErrMsg);
                    myDialog.dismiss();
                } else { // 成功
                    backHome();
                }
            }
        };
        // The spinner selections are read inside the worker thread, just before the save call.
        new Thread() {
            @Override
            public void run() {
                // get city
                final Spinner sp_m24i05_city = findViewById(R.id.sp_m24i05_city);
                // The selected position indexes myCitys directly, because the adapter wraps that
                // same list.
                final CTaiwanCity theCity = myCitys.get(sp_m24i05_city.getSelectedItemPosition());
                final String strCity = theCity.city;
                // get RelationCode
                final Spinner sp_m24i05_ptrlt = findViewById(R.id.sp_m24i05_ptrlt);
                final CRelation theRelation = myRelation.get(sp_m24i05_ptrlt.getSelectedItemPosition());
                // The relation code is what gets sent, not the displayed name.
                final String strptrlt = theRelation.RelationCode;
                CInPatContract.doWS35_3157E62_setContractInfo(hospitalID,
                        theRegData.theInPatInfo.LOC,
                        theRegData.theInPatInfo.CHTNO,
                        strTel, strCity, strAddr, strptrcnm, strptrlt, strptrtel);
                // The message content is not used; its arrival only marks that the call has
                // returned.
                handler.sendEmptyMessage(0); // 執行耗時的方法之後發送消息
            }
        }.start();
    }

    /**
     * 回登入
     */
    private void back2Logon() {
        // log
        CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
        // Opens the logon screen with the hospital and theNext values. This activity is not
        // finished here, so it stays on the back stack.
        final Bundle bundle = new Bundle();
        final Intent intent = new Intent(this, CM24Common_Logon.class);
        bundle.putString("hospitalID", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        bundle.putString("theNext", theNext);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * backHome() - 回首頁
     */
    private void backHome() {
        // A one-element array lets the anonymous listener clear the dialog reference, because
        // captured locals must be final.
        final AlertDialog[] mAlertDialog = new AlertDialog[1];
        final android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("完成");
        builder.setMessage("聯絡資訊更新完成");
        builder.setNeutralButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mAlertDialog[0] = null;
                doBackHome();
            }
        });
        // With cancel disabled, the dialog can only be closed through OK, and OK always goes on to
        // doBackHome.
        builder.setCancelable(false);
        // 顯示提示
        mAlertDialog[0] = builder.create();
        mAlertDialog[0].show();
    }

    /**
     * 回首頁
     */
    private void doBackHome() {
        // log
        CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "." + new Object() {}.getClass().getEnclosingMethod().getName());
        Bundle bundle = new Bundle();
        // Goes to the main screen, passing the hospital ID under the key "hospital" together with
        // the hospital name.
        Intent intent = new Intent(this, CM24I01_Main.class);
        bundle.putString("hospital", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * WS35 Contact
     */
    private void getWS35_3157E63_Contact() {
        // A progress dialog is created only when no dialog object exists yet.
        if (myDialog == null) {
            myDialog = ProgressDialog.show(this, "", "[WS35_3157E21]" + getString(R.string.loading), true);
        }
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // 處理訊息
                // dismiss
                myDialog.dismiss();

                if (!CInPatContract.strErrorID.equals("")) {        // 回傳錯誤
                    CCommonAPI.showMessageDlg(CM24I05_ContractInfo.this, "", CInPatContract.strErrMsg);
                    myDialog.dismiss();
                } else { // 成功
                    // Only the first record is used. An empty list leaves the fields blank and the
                    // spinners at their first entries.
                    if (alInPatContract.size() > 0) {
                        final  CInPatContract mCInPatContract = alInPatContract.get(0);
                        ((EditText) findViewById(R.id.edt_m24i05_tel)).setText(mCInPatContract.TEL);               // 行動電話
                        ((EditText) findViewById(R.id.edt_m24i05_addr)).setText(mCInPatContract.ADR);                   // 聯絡地址
                        ((EditText) findViewById(R.id.edt_m24i05_ptrcnm)).setText(mCInPatContract.PTRCNM);         // 親友姓名
                        ((EditText) findViewById(R.id.edt_m24i05_ptrtel)).setText(mCInPatContract.PTRTEL);         // 親友電話
                        // 縣市
                        for (int i=0; i<myCitys.size(); i++) {
                            final CTaiwanCity theCity = myCitys.get(i);
                            // The loop does not stop at a match, so if several cities matched, the
                            // last one would stay selected.
                            if (mCInPatContract.CITY.equals(theCity.city)) {
                                final Spinner sp = findViewById(R.id.sp_m24i05_city);
                                sp.setSelection(i);
                            }
                        }
                        // 關係
                        for (int i=0; i<myRelation.size(); i++) {
                            final CRelation theCRelation = myRelation.get(i);
                            // The stored value is matched against RelationCode, not against the
                            // name shown in the spinner.
                            if (mCInPatContract.PTRLT.equals(theCRelation.RelationCode)) {
                                final Spinner sp = findViewById(R.id.sp_m24i05_ptrlt);
                                sp.setSelection(i);
                            }
                        }
                    }
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                // 執行耗時的方法
                alInPatContract = CInPatContract.getWS35_3157E63_Contact(hospitalID, theRegData.theInPatInfo.LOC, theRegData.theInPatInfo.CHTNO);
                // The worker writes alInPatContract before posting; the handler reads it only
                // after the message arrives, which orders the write before the read.
                handler.sendEmptyMessage(0); // 執行耗時的方法之後發送消息
            }
        }.start();
    }

    /**
     * get bundle data
     */
    private void getBundlgData() {
        // get bundle data
        final Bundle bundle =  getIntent().getExtras();
        // All four extras are expected from the caller; theRegData arrives as a Serializable
        // CPatRegData.
        this.hospitalID =  bundle.getString("hospitalID");
        this.hospitalName =  bundle.getString("hospitalName");
        this.theNext =  bundle.getString("theNext");
        this.theRegData = (CPatRegData) bundle.getSerializable("theRegData");
    }
}

/*
 * Runs the logon screen of the to-do list feature: the user either types an ID type, ID number and
 * birthday plus a numeric captcha, or taps a saved family member, and both paths open
 * CM27I02_ToDoList with a CFamilyData under "LoginData" and the hospital ID. onCreate reads the
 * hospital extras, loads the ID types, then builds the UI. Building the UI depends on those ID
 * types both for the spinner and for decoding stored family rows. Two parallel lists, one of
 * display maps and one of CFamilyData, are filled from the database in the same order, so a list
 * row index also indexes the family data.
 */
package tw.org.renmevik.phonereg.M27_ToDoList;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import tw.org.renmevik.phonereg.M27_ToDoList.Common.CM27Base;
import tw.org.renmevik.phonereg.M27_ToDoList.DataClass.CFamilyData;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CAdapterIdTypes;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CIdTypes;
import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;
import tw.org.renmevik.phonereg.util.model.captcha.Captcha;
import tw.org.renmevik.phonereg.util.model.captcha.TextCaptcha;

public class CM27I01_Logon extends CM27Base
{

    /**
     * Holds the date picked in the dialog; the dialog opens on this date and the date sent on
     * logon comes from here, not from the birthday field's text.
     */
    private Calendar    myBirthday      = CCommonAPI.initBirthday(Calendar.getInstance());          // 使用者生日
    /**
     * Set on a background thread by reloadCaptcha and replaced on each refresh; goNext checks the
     * typed answer against whichever captcha is current.
     */
    private Captcha     mCaptcha;                                                                   // 驗證碼

    // 整體資訊
    private ArrayList<CIdTypes>                         aryIDTypes;
    /**
     * Same order and size as aryFamily; only the NAME_DISPLAY value of each map is shown in the
     * list.
     */
    private ArrayList<HashMap<String,String>>           myFamilyData;       // 列表資料(所有) ListView與adapter專用
    private ArrayList<CFamilyData>                      aryFamily;          // 家人資料


    // --自動產生執行, 切畫面也會產生--
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Bundle data and ID types must be ready before initUI, which uses aryIDTypes for the
        // spinner and for decoding saved rows.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m27i01_activity_logon);

        getBundleData();        // 取得 new bundle
        initData();             // 初始資料
        initUI();               // 初始畫面
    }

    //----------初始/更新 UI----------
    protected void initUI()
    {
        super.initUI();

        // 特殊列表綁定
        ListView lvFamily    = (ListView) findViewById(R.id.lv_m27i01_family);
        lvFamily.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item is the HashMap itself, so its index in myFamilyData is looked
                // up and used for aryFamily; rows whose fields are all equal resolve to the first
                // such index.
                goM27I02(myFamilyData.indexOf(parent.getItemAtPosition(position)));
            }
        });

        // 各欄位初始化 -->放入此區即可

        EditText     edtBirthday     = (EditText)     findViewById(R.id.edt_common_birthday);

        // 輸入生日欄位使用日曆
        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth)
            {
                // The picker's month is zero-based, the same as Calendar.MONTH, so it is stored
                // unchanged.
                myBirthday.set(Calendar.YEAR, year);
                myBirthday.set(Calendar.MONTH, monthOfYear);
                myBirthday.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateBirthday();
            }
        };

        edtBirthday.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens on the currently stored birthday, so reopening the dialog starts from the
                // last pick.
                new DatePickerDialog(CM27I01_Logon.this, DatePickerDialog.THEME_HOLO_LIGHT,
                        dateSetListener,
                        myBirthday.get(Calendar.YEAR),
                        myBirthday.get(Calendar.MONTH),
                        myBirthday.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Captcha刷新用鈕
        final ImageView imgCaptcha = (ImageView) findViewById(R.id.image_common_captcha);
        imgCaptcha.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                reloadCaptcha();
            }
        });

        Spinner spnIDTypes = (Spinner) findViewById(R.id.sp_common_id_type);
        spnIDTypes.setAdapter(new CAdapterIdTypes(this, aryIDTypes));
        // Needs at least two ID types in aryIDTypes; index 1 is the default selection.
        spnIDTypes.setSelection(1); // 預設選擇第二項證件類型


        // --初始作業--
        reloadCaptcha();    // 載入captcha
        // These steps run after the spinner is set up; loadFamilyData must finish before
        // bindFamily, which hands myFamilyData to the adapter.
        bindSendBtn();      // 註冊Page按鈕行為
        loadFamilyData();   // 加載資料庫資料
        bindFamily();       // 綁定列表資料
    }

    // 註冊Page按鈕行為
    private void bindSendBtn()
    {
        Button btnSend = (Button) findViewById(R.id.btn_m27i01_query);
        btnSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                btnSendClicked();
            }
        });
    }

    // 產生captcha
    private void reloadCaptcha()
    {
        // The captcha image takes its width and height from the birthday text view so that the two
        // match.
        final TextView edtBirthday =
                (TextView) findViewById(R.id.txt_common_birthday);
        final ImageView img = (ImageView) findViewById(R.id.image_common_captcha);
        // Created on the calling UI thread, so handleMessage runs there and may touch the
        // ImageView, which the worker thread may not do.
        final Handler h = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                img.setLayoutParams(new LinearLayout.LayoutParams(
                        edtBirthday.getWidth(), edtBirthday.getHeight()));
                img.setImageDrawable(null);
                img.setImageBitmap(mCaptcha.image);
            }
        };

        new Thread()
        {
            @Override
            public void run()
            {
                // Six digits, drawn at the birthday view's current size; building the bitmap off
                // the UI thread keeps the screen responsive.
                mCaptcha = new TextCaptcha(edtBirthday.getWidth(),
                        edtBirthday.getHeight(), 6,
                        TextCaptcha.TextOptions.NUMBERS_ONLY,
                        getBaseContext());
                // Signals the handler only after mCaptcha has been assigned, so the handler reads
                // the new image.
                h.sendEmptyMessage(0);
            }
        }.start();
    }

    // 更新出生日期欄位
    private void updateBirthday()
    {
        // Shows the date as year/month/day with a two-digit month and day; the month is printed
        // one-based.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN);

        EditText edtBirthday =  (EditText) findViewById(R.id.edt_common_birthday);
        edtBirthday.setText(sdf.format(myBirthday.getTime()));
    }

    // 作業-輸入資料初步檢查
    private void btnSendClicked()
    {
        // 取得輸入欄位資料
        EditText edtID       =  (EditText) findViewById(R.id.edt_common_id_num);
        String strID         = edtID.getText().toString().trim();

        EditText edtBirthday =  (EditText) findViewById(R.id.edt_common_birthday);
        // The field text is only logged here; the value passed on is rebuilt from myBirthday as
        // yyyyMMdd.
        String strBirthday   = edtBirthday.getText().toString().trim();

        CCommonAPI.DLog("strID", strID);
        CCommonAPI.DLog("strBirthday", strBirthday);

        Spinner spnIDTypes = (Spinner) findViewById(R.id.sp_common_id_type);

        String birthday = CCommonAPI.dateFormatFromCalendar(myBirthday, "yyyyMMdd");

        // The spinner position indexes aryIDTypes directly, because the adapter was built from
        // that list.
        goNext(aryIDTypes.get(spnIDTypes.getSelectedItemPosition()).id_type, strID,
                birthday);
    }

    // 作業-快速通道前檢查
    private void goNext(String strIDTYpe, String strID, String strBirthday)
    {
        // Checks run in order: captcha present, captcha correct, then the required fields; each
        // failure shows a dialog and stops.
        EditText         edtAnswer = (EditText)         findViewById(R.id.edt_common_captcha);
        // --檢查captcha未填入--
        if (edtAnswer.getText().toString().trim().length() == 0)
        {
            showMessageDlg("錯誤", "請輸入驗證碼");
            return;
        }
        // --檢查captcha--
        if (!mCaptcha.checkAnswer(edtAnswer.getText().toString()))
        {
            showMessageDlg("錯誤", "驗證碼錯誤\n請新輸入正確的驗證碼");
            return;
        }

        // Missing fields are collected into one newline-separated message, so an empty ID and an
        // empty birthday give "證件號碼\n出生日期".
        String strErrorTags = "";
        // --檢查證件號碼未填入--
        if (strID.trim().length() == 0) strErrorTags = "證件號碼";
        // --檢查其他欄位--
        if (((EditText)findViewById(R.id.edt_common_birthday)).getText().toString().trim().length() == 0)
        {
            if (!strErrorTags.equals("")) strErrorTags += "\n";
            strErrorTags += "出生日期";
        }

        if (strErrorTags != "")
        {
            showMessageDlg("錯誤", "請輸入以下資料\n" + strErrorTags);
            return;
        }

        // The typed logon becomes a CFamilyData, the same type the saved-family path sends, so
        // CM27I02 receives one format from both paths.
        CFamilyData dataLogin   = new CFamilyData();
        dataLogin.IDTYPE        = strIDTYpe;
        dataLogin.BIRTHDAY      = strBirthday;
        dataLogin.IDNUMBER      = strID;

        Bundle          bundle  = new Bundle();
        Intent          intent  = new Intent(this, CM27I02_ToDoList.class);

        // 將登入資料存進Bundle帶到M27I02
        bundle.putString("hospitalID", hospitalID);
        bundle.putSerializable("LoginData", dataLogin);
        intent.putExtras(bundle);

        startActivity(intent);
    }

    // 作業-快速登入
    private void goM27I02(int pos)
    {
        // pos must lie within aryFamily; it comes from the row index lookup in the list click
        // handler.
        CFamilyData data = aryFamily.get(pos);
        CCommonAPI.DLog("IDTYPE", data.IDTYPE);
        CCommonAPI.DLog("IDNUMBER", data.IDNUMBER);
        CCommonAPI.DLog("BIRTHDAY", data.BIRTHDAY);

        Bundle          bundle  = new Bundle();
        Intent          intent  = new Intent(this, CM27I02_ToDoList.class);

        // 將登入資料存進Bundle帶到M27I02
        bundle.putString("hospitalID", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        CCommonAPI.DLog("[GoM27I02]hospitalName", hospitalName);
        bundle.putSerializable("LoginData", data);
        intent.putExtras(bundle);

        // --跳頁--
        startActivity(intent);
    }

    //----------讀取/更新 資料----------
    // -------初始資料讀取-------
    private void initData()
    {
        // Must run before loadFamilyData, which treats the stored ID type as an index into this
        // list.
        aryIDTypes = CIdTypes.getIdTypeAryLstFromJsonFile();
    }

    // 加載資料庫資料
    private void loadFamilyData()
    {
        // Each database row becomes one CFamilyData and one display map, added at the same index;
        // the cursor is closed once the loop ends.
        Cursor c = DataBaseHelper.getMyFamilyAllData(this);
        myFamilyData    = new ArrayList<HashMap<String,String>>();  // 列表
        aryFamily       = new ArrayList<CFamilyData>();             // 全部

        // moveToFirst is false for an empty result, leaving both lists empty and the ListView
        // blank.
        if (c!=null && c.moveToFirst()) {
            for (int i=0; i < c.getCount(); i++) {
                String type = "";
                CFamilyData data = new CFamilyData();
                type = c
                        .getString(c
                                .getColumnIndexOrThrow(FamilyTableColumn.IDTYPE
                                        .getName()));
                // The stored ID type is a numeric string used as a position in aryIDTypes; the
                // CFamilyData keeps that entry's id_type, while the map keeps the raw number.
                data.IDTYPE = aryIDTypes.get(Integer.valueOf(type)).id_type;

                // 取得資料庫資料
                data.BIRTHDAY = c.getString(c
                        .getColumnIndexOrThrow(FamilyTableColumn.BIRTHDAY
                                .getName()));
                String idnumber = "";
                // Type "0" takes its number from the patient-number column; every other type uses
                // the ID column.
                if ("0".equals(type)) {
                    idnumber = c.getString(c
                            .getColumnIndexOrThrow(FamilyTableColumn.PATIENT_NUMBER
                                    .getName()));
                } else {
                    idnumber = c.getString(c
                            .getColumnIndexOrThrow(FamilyTableColumn.ID
                                    .getName()));
                }
                data.IDNUMBER = idnumber;
                data.USERNAME = c.getString(c
                        .getColumnIndexOrThrow(FamilyTableColumn.NAME.getName()));
                // An empty name, or a name equal to the FirstTimeReg text, is shown as
                // FirstTimeReg plus the first 5 characters of the number and "...". For example,
                // "A123456789" shows as FirstTimeReg + "A1234...". A shorter or missing number
                // shows as much as there is.
                if (!c.getString(c.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())).toString().equals("") &&
                        !c.getString(c.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())).toString().equals(getResources().getString(R.string.FirstTimeReg)))
                    data.NAME_DISPLAY = c.getString(c.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName()));
                else
                    data.NAME_DISPLAY = getResources().getString(R.string.FirstTimeReg) +(idnumber == null ? "" : idnumber.substring(0, Math.min(5, idnumber.length())))+"...";

                // 將資料填入HashMap物件
                HashMap<String, String> map = new HashMap<String, String>();
                // The map keeps the raw stored type and the same display name rule as the
                // CFamilyData above.
                map.put("IDTYPE", type);
                map.put("BIRTHDAY", c.getString(c
                        .getColumnIndexOrThrow(FamilyTableColumn.BIRTHDAY
                                .getName())));
                map.put("IDNUMBER", idnumber);
                map.put("USERNAME", c.getString(c
                        .getColumnIndexOrThrow(FamilyTableColumn.NAME
                                .getName())));
                if (!c.getString(c.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())).toString().equals("") &&
                        !c.getString(c.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())).toString().equals(getResources().getString(R.string.FirstTimeReg)))
                    map.put("NAME_DISPLAY", c.getString(c.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())));
                else
                    map.put("NAME_DISPLAY", getResources().getString(R.string.FirstTimeReg) +(idnumber == null ? "" : idnumber.substring(0, Math.min(5, idnumber.length())))+"...");

                myFamilyData.add(map);
                aryFamily.add(data);

                // Advances once per pass; the loop runs getCount times from the first row, so
                // every row is read once.
                c.moveToNext();
            }
        }

        // 關閉Cursor
        if (c != null) c.close();
        // Logs the row count read, for tracing the loaded list size.
        CCommonAPI.DLog("myFamilyData", String.valueOf(myFamilyData.size()));
    }

    // 綁定列表資料
    private void bindFamily()
    {
        // SimpleAdapter的參數說明
        // 第一個參數 - 目前的資訊
        // 第二個參數 - 以HashMap元件定義的靜態資訊
        // 第三個參數 - 顯示介面的XML設定檔(list_items.xml)
        // 第四個參數 - HashMap裡定義的名稱(Aray) 將存到list_items.xml的TextView
        // 第五個參數 - list_items.xml顯示資訊的TextView物件 ex:<TextView ... android:id="@+id/txtListItem" .../>
        final SimpleAdapter sAdapter =
                new SimpleAdapter(this, myFamilyData, R.layout.list_items, new String[] { "NAME_DISPLAY" }
                        , new int[] { R.id.txtListItem });

        // 取得 ListViev
        final ListView lvFamily = (ListView) findViewById(R.id.lv_m27i01_family);
        // 綁定至 ListView
        lvFamily.setAdapter(sAdapter);
        // 設定內容可以過濾
        lvFamily.setTextFilterEnabled(true);
    }

    // 取得宣告頁傳遞的值
    protected void getBundleData()
    {
        // Each anonymous Object gives an enclosing method, so this logs the class and
        // "getBundleData" as start and end markers.
        CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
        Intent  intent = this.getIntent();
        // The starting Intent must carry extras; hospitalID and hospitalName are then stored for
        // both navigation paths to pass on.
        Bundle  bundle = intent.getExtras();

        // 取得值
        hospitalID      = bundle.getString("hospitalID");
        hospitalName    = bundle.getString("hospitalName");
        CCommonAPI.DLog("[M27I01]hospitalID", "" + hospitalID);
        CCommonAPI.DLog("[M27I01]hospitalName", "" + hospitalName);

        CCommonAPI.DLog("--End--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
    }

}

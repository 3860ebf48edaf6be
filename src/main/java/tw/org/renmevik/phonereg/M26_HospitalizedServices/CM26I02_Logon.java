/*
 * Collects a patient's identity (id type, number and birthday), either by tapping a saved family
 * member or by filling in the input tab, and sends it to one of four hospital web-service calls.
 * The call is chosen by the static CM26I01_FunctionList.theFunctionSelected.service_id. Each call
 * shows a progress dialog, runs the request on a new Thread, then sends an empty message to a
 * Handler. The Handler checks static error fields on the data class and shows either an error or a
 * result. myFamilyData is rebuilt by loadFamilyData and read by selectFamily. myBirthday is
 * written by the date picker and read by btnSendClicked. initUI reads aryIDTypes and myFamilyData,
 * which initData fills, so initData must run first.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.Common.CM26Base;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CWS35_3164101_BedUpgrade;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CWS35_3164102_Status;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CWSCNSIOREC;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CWSFDS01_FoodOrder;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CAdapterIdTypes;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CIdTypes;
import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;

/*
查詢/點餐輸入資料
* */
public class CM26I02_Logon extends CM26Base {


    /**
     * Id type list loaded from a JSON file. Both the spinner position and a family row's IDTYPE
     * value are used as indexes into this list, and the id_type of the chosen entry is what gets
     * sent.
     */
    private ArrayList<CIdTypes> aryIDTypes;
    /**
     * Birthday that is actually sent. It starts from CCommonAPI.initBirthday and is changed only
     * by the date picker; btnSendClicked formats it instead of reading the text field.
     */
    private Calendar myBirthday= CCommonAPI.initBirthday(Calendar.getInstance());
    /**
     * One map per saved family row, with keys IDTYPE, BIRTHDAY, IDNUMBER, USERNAME and
     * NAME_DISPLAY. loadFamilyData replaces the whole list, so any adapter built on the previous
     * list must be rebuilt.
     */
    private ArrayList<HashMap<String, String>> myFamilyData;

    // --------------------------------
    // 1. onCreate()
    // 2. initData()
    // 3. initUI()
    // --------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m26i02_activity_logon);
        //get information and initialization
        getBundleData();
        // Must come before initUI, which binds the spinner to aryIDTypes and the family list to
        // myFamilyData.
        initData();
        initUI();
        // Logs the selected service name. It relies on theFunctionSelected already being set by
        // the function list screen.
        CCommonAPI.DLog(this.getClass().getSimpleName(), CM26I01_FunctionList.theFunctionSelected.service_name);
    }

    /**
     * Loads the id types and family rows. When no family row exists, it preselects the input tab
     * so the user can enter a patient directly.
     */
    private void initData(){
        aryIDTypes= CIdTypes.getIdTypeAryLstFromJsonFile();
        loadFamilyData();
        //如果沒有家人資料就直接打開新增家人的分頁
        if(myFamilyData.size()==0) {
            TabLayout tabs = (TabLayout) findViewById(R.id.tabs_m26i02);
            // This runs before bindTabLayoutRelate attaches the tab listener, so no visibility
            // change happens here. The later setTypeSelection call in initUI applies the layout
            // for whichever tab is selected.
            tabs.getTabAt(1).select();
        }
    }

    @Override
    protected void initUI() {
        super.initUI();

        //病歷號即身分證字號Spinner
        Spinner spinner1=(Spinner)findViewById(R.id.sp_common_id_type);
        // The adapter and btnSendClicked share aryIDTypes, so a spinner position maps directly to
        // an entry in that list.
        spinner1.setAdapter(new CAdapterIdTypes(this, aryIDTypes));
        // Position 1 is the default type; its id_type is sent if the user never changes the
        // spinner.
        spinner1.setSelection(1);
        /////////////////////////////////////////////

        LinearLayout layout_captcha = (LinearLayout) findViewById(R.id.layout_captcha);
        // The captcha row in the shared layout is hidden on this screen.
        layout_captcha.setVisibility(View.GONE);

        EditText edtBirth = (EditText) findViewById(R.id.edt_common_birthday);
        // DatePicker reports a zero-based month, the same as Calendar.MONTH, so the values are
        // stored unchanged before the text field is refreshed.
        final DatePickerDialog.OnDateSetListener date= new DatePickerDialog.OnDateSetListener(){
            @Override
            public  void onDateSet(DatePicker view, int year, int month, int day){
                myBirthday.set(Calendar.YEAR, year);
                myBirthday.set(Calendar.MONTH, month);
                myBirthday.set(Calendar.DAY_OF_MONTH, day);
                updateBirthday();
            }
        };
        edtBirth.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the current myBirthday values, so reopening it shows the
                // last date picked.
                new DatePickerDialog(CM26I02_Logon.this, android.app.AlertDialog.THEME_HOLO_LIGHT,
                        date, myBirthday.get(Calendar.YEAR),
                        myBirthday.get(Calendar.MONTH),
                        myBirthday.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        // Binds the list to the data loaded in initData. setTypeSelection then reloads and rebinds
        // it if tab 0 is showing.
        bindFamily();
        bindTabLayoutRelate();
        // Applies the tab 0 or tab 1 visibility for the tab already selected, including a tab
        // chosen by initData.
        setTypeSelection();
        bindSendBtn();


        // Adds the tap handler that turns a family row into a query.
        bingListViewFamily();
        //設定上方服務功能名稱
        initFunctionTitle();
    }
    /*查詢-開始*******************************************************************/
    /**
     * 前往下一步
     * @param strIDType 身分證字號種類
     * @param strID 身分證字號
     * @param strBirthday 生日
     */
    private void goNext(String strIDType, String strID,String strBirthday) {
        // For any type code other than "1", the number is moved to altID and strID is cleared. For
        // example, type "0" with number "A12345" gives strID "" and altID "A12345".
        String altID="";
        String birthday=strBirthday;
        if (!strIDType.equals("1")) { //非類型1時，號碼改以altID傳送
            altID = strID;
            strID = "";
        }

        // Each branch compares service_id to a fixed name. A service_id that matches none of them
        // makes this method do nothing.
        if (CM26I01_FunctionList.theFunctionSelected.service_id.equals("FoodOrder")) {
            //點餐
            doWSFDS01(strIDType, strID, altID, birthday);

        }else if (CM26I01_FunctionList.theFunctionSelected.service_id.equals("IngestDischarge")){
            //點選收支紀錄
            doWSCNSIOREC(strIDType, strID, altID, birthday);

        }else if (CM26I01_FunctionList.theFunctionSelected.service_id.equals("BedUpgrade")){
            //床位等級

            if(altID.equals(""))
                doWS35(strIDType, strID, birthday);
            else
                doWS35(strIDType, altID, birthday);

        }else if (CM26I01_FunctionList.theFunctionSelected.service_id.equals("StatusQuery")){
            //狀態查詢
            CCommonAPI.DLog("StatusQuery","StatusQuery");
            // Like BedUpgrade, the status query takes a single id, so whichever of strID or altID
            // holds the number is passed in the same parameter.
            if(altID.equals(""))
                qryWS35_3164102_Status(strIDType, strID, birthday);
            else
                qryWS35_3164102_Status(strIDType, altID, birthday);
        }

    }
    /*床位等級-開始...***********************************************************/

    /**
     * 床位等級
     * @param strIDType 身分證字號種類
     * @param strID 身分證字號
     * @param strBirthDay 生日
     */
    private void doWS35(final String strIDType, final String strID, final String strBirthDay) {
        // The dialog is stored in the inherited myDialog field, and the Handler dismisses it on
        // every path.
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading),true);
        // The Handler is created on the UI thread, so handleMessage runs there after the worker
        // thread sends message 0. That makes dialog and navigation calls from it run on the UI
        // thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                final AlertDialog.Builder mydialog = new AlertDialog.Builder(CM26I02_Logon.this);//1.宣告
                // 有錯誤時顯示錯誤訊息
                if(!CWS35_3164101_BedUpgrade.strErrorID.equals("")){
                    //2.繪出dialog內容message
                    CCommonAPI.showWSErrorMessage(CM26I02_Logon.this,CWS35_3164101_BedUpgrade.strErrorID, CWS35_3164101_BedUpgrade.strErrMsg);

                    // A non-empty static strErrorID is treated as failure. The error is shown and
                    // the method returns without the success dialog.
                    myDialog.dismiss();
                    return;
                }
                //2.繪出dialog內容
                myDialog.dismiss();
                // Success shows a fixed title and message. The dialog cannot be cancelled, so the
                // user must press OK, which opens the function list.
                mydialog.setTitle("完成");
                mydialog.setMessage("儲存成功");
                //--添加按鈕
                mydialog.setNeutralButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Bundle bundle=new Bundle();
                        Intent intent=new Intent(CM26I02_Logon.this, CM26I01_FunctionList.class);
                        // The function list receives the hospital under the key "hospital",
                        // together with hospitalName.
                        bundle.putString("hospital", hospitalID );
                        bundle.putString("hospitalName", hospitalName);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                //3.取消ESC鈕
                mydialog.setCancelable(false);
                mydialog.create();
                //4.顯示
                mydialog.show();
            }
        };

        new Thread() {
            public void run() {
                // The bed class value comes from the static CM26I05_BedUpgrade.bednoclsseq, so it
                // must already be set before this screen sends. The order of arguments is
                // hospital, id, id type, birthday.
                CWS35_3164101_BedUpgrade.getWS35(hospitalID,strID, strIDType, strBirthDay,CM26I05_BedUpgrade.bednoclsseq);
                handler.sendEmptyMessage(0);
            }
        }.start();


    }
    /*床位等級-結束...***********************************************************/

    /*收支記錄-開始...***********************************************************/


    private void doWSCNSIOREC(final String strIDType, final String strId,final String strAltID,
                              final String strBirthday) {

        // Builds an HTML summary from the static theIngestDischarge fields. Each non-empty field
        // adds a "[label]value unit。" entry. A value above 500 is shown in red and followed by a
        // red "已逾500公克/毫升" note.
        String temp="";
        // Trimming is used only to test for emptiness; the stored value itself is what gets parsed
        // and shown.
        int length = CM26I04_IngestDischarge.theIngestDischarge.in_milk.trim().length();
        if(length>0) {
            String red="<font color='red'>";
            String redEnd="</font>";
            // Adds a <br> only between entries, never before the first one.
            if(!temp.equals("")){
                temp+="<br>";
            }
            String inMilk=CM26I04_IngestDischarge.theIngestDischarge.in_milk;
            String inMilkOver="";
            // Example: in_milk "600" becomes red text with the warning, while "300" stays plain. A
            // non-empty value that isn't a number makes Float.valueOf throw NumberFormatException,
            // which is not caught here.
            if(Float.valueOf(inMilk)>500){

                inMilk=red+inMilk+redEnd;
                inMilkOver=red+"已逾500公克/毫升"+redEnd;
            }
            temp+="["+getString( R.string.m26_in_milk)+"]"+inMilk+
                    getString( R.string.m26_ingest_discharge_unit)+"。"+inMilkOver ;
        }
        // Food intake follows the same rules as milk, including the 500 limit.
        length = CM26I04_IngestDischarge.theIngestDischarge.in_food.trim().length();
        if(length>0) {

            if(!temp.equals("")){
                temp+="<br>";
            }
            String inFood = CM26I04_IngestDischarge.theIngestDischarge.in_food;
            String inFoodOver="";
            if(Float.valueOf(inFood)>500){
                String red="<font color='red'>";
                String redEnd="</font>";
                inFood=red+inFood+redEnd;
                inFoodOver="<font color='red'>已逾500公克/毫升</font>";
            }
            temp+="["+ getString( R.string.m26_in_food)+"]"+inFood+
                    getString( R.string.m26_ingest_discharge_unit)+"。"+inFoodOver;
        }
        // Water intake follows the same rules.
        length = CM26I04_IngestDischarge.theIngestDischarge.in_water.trim().length();
        if(length>0) {
            String red="<font color='red'>";
            String redEnd="</font>";
            if(!temp.equals("")){
                temp+="<br>";
            }
            String inWater = CM26I04_IngestDischarge.theIngestDischarge.in_water;
            String inWaterOver="";
            if(Float.valueOf(inWater)>500){

                inWater=red+inWater+redEnd;
                inWaterOver="<font color='red'>已逾500公克/毫升</font>";
            }
            temp+="["+ getString( R.string.m26_in_water)+"]"+inWater+
                    getString( R.string.m26_ingest_discharge_unit)+"。"+inWaterOver;
        }
        // When there is at least one intake entry, the lead phrase is followed by a "攝入" heading
        // and the entries. Otherwise only the lead phrase remains.
        if(!temp.equals("")) {
            temp = "您本次輸入病人" + "<br><br>" + "攝入" + "<br>" + temp;
        }else{
            temp = "您本次輸入病人";
        }
        // 排出的項目另外組合
        String outTemp="";
        length = CM26I04_IngestDischarge.theIngestDischarge.out_urine.trim().length();
        if(length>0) {
            // Urine is always the first excretion entry, so nothing is added before it.
            if(!"".equals("")){
                outTemp+="<br>";
            }
            String out_urine=CM26I04_IngestDischarge.theIngestDischarge.out_urine;
            String out_urineOver="";
            if(Float.valueOf(out_urine)>500){
                String red="<font color='red'>";
                String redEnd="</font>";
                out_urine=red+out_urine+redEnd;
                out_urineOver="<font color='red'>已逾500公克/毫升</font>";
            }
            outTemp+="["+getString(R.string.m26_out_urine)+"]"
                    +out_urine+getString(R.string.m26_ingest_discharge_unit)+"。"+out_urineOver;
        }
        // Stool, mixed, vomit and other excretion entries each add a <br> separator only when an
        // earlier excretion entry exists.
        length = CM26I04_IngestDischarge.theIngestDischarge.out_stool.trim().length();
        if(length>0) {
            if(!outTemp.equals("")){
                outTemp+="<br>";
            }
            String out_stool = CM26I04_IngestDischarge.theIngestDischarge.out_stool;
            String out_stoolOver="";
            if(Float.valueOf(out_stool)>500){
                String red = "<font color='red'>";
                String redEnd = "</font>";
                out_stool = red + out_stool + redEnd;
                out_stoolOver="<font color='red'>已逾500公克/毫升</font>";
            }
            outTemp+="["+ getString( R.string.m26_out_stool)+"]"+out_stool+
                    getString( R.string.m26_ingest_discharge_unit)+"。"+out_stoolOver;
        }
        length = CM26I04_IngestDischarge.theIngestDischarge.out_uristool.trim().length();
        if(length>0) {
            if(!outTemp.equals("")){
                outTemp+="<br>";
            }
            String out_uristool = CM26I04_IngestDischarge.theIngestDischarge.out_uristool;
            String out_uristoolOver="";
            if(Float.valueOf(out_uristool)>500){
                String red="<font color='red'>";
                String redEnd="</font>";
                out_uristool=red+out_uristool+redEnd;
                out_uristoolOver="<font color='red'>已逾500公克/毫升</font>";
            }
            outTemp+="["+ getString( R.string.m26_out_uristool)+"]"+out_uristool+
                    getString( R.string.m26_ingest_discharge_unit)+"。"+out_uristoolOver;
        }
        length = CM26I04_IngestDischarge.theIngestDischarge.out_vomit.trim().length();
        if(length>0) {
            if(!outTemp.equals("")){
                outTemp+="<br>";
            }
            String out_vomit = CM26I04_IngestDischarge.theIngestDischarge.out_vomit;
            String out_vomitOver="";
            if(Float.valueOf(out_vomit)>500){
                String red="<font color='red'>";
                String redEnd="</font>";
                out_vomit=red+out_vomit+redEnd;
                out_vomitOver="<font color='red'>已逾500公克/毫升</font>";
            }
            outTemp+="["+ getString( R.string.m26_out_vomit)+"]"+out_vomit+
                    getString( R.string.m26_ingest_discharge_unit)+"。"+out_vomitOver;
        }
        length = CM26I04_IngestDischarge.theIngestDischarge.out_other.trim().length();
        if(length>0) {
            if(!outTemp.equals("")){
                outTemp+="<br>";
            }
            String out_other = CM26I04_IngestDischarge.theIngestDischarge.out_other;
            String out_otherOver="";
            if(Float.valueOf(out_other)>500){

                String red="<font color='red'>";
                String redEnd="</font>";
                out_other=red+out_other+redEnd;
                out_otherOver="<font color='red'>已逾500公克/毫升</font>";
            }
            outTemp+="["+getString(R.string.m26_out_other)+"]"
                    +out_other+getString(R.string.m26_ingest_discharge_unit)+"。"+out_otherOver;
        }
        // The "排出" section is added only when at least one excretion field is filled.
        if(!outTemp.equals("")) {
            temp +="<br><br>排出<br>"+outTemp ;
        }
        // The closing question is always appended, so even an all-empty record reaches the confirm
        // dialog.
        temp += "<br><br>是否確定無誤送出";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);//1.告訴他我是誰
        builder.setTitle(CM26I01_FunctionList.theFunctionSelected.service_name);
        // Html.fromHtml renders the <br> breaks and the red font tags.
        builder.setMessage(Html.fromHtml(temp));
        // Only OK sends the record. The network call is deferred to doWSCNSIOREC_Real.
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doWSCNSIOREC_Real(strIDType, strId, strAltID,strBirthday);
            }
        });
        builder.setNeutralButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Cancel closes this screen without sending anything.
                finish();
            }
        });
        // Back cannot dismiss the dialog, so one of the two buttons must be pressed.
        builder.setCancelable(false);//設定按鈕是否可以按返回鍵取消,false則不可以取消
        builder.create();//建立按鈕物件
        builder.show();//顯示此Dialog
    }
    private void doWSCNSIOREC_Real(final String strIDType, final String strId,final String strAltID,
                                   final String strBirthday) {
        // A one-element array lets the anonymous Thread store the result, since a captured local
        // must be final. The Handler reads it after the thread signals.
        final boolean bWSOK[] = new boolean[1];
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading),true);
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // False from the service call shows the static CWSCNSIOREC.strErrMsg and stops
                // there.
                if(!bWSOK[0]) {
                    CCommonAPI.showMessageDlg(CM26I02_Logon.this,"",CWSCNSIOREC.strErrMsg);
                    myDialog.dismiss();
                    return;
                }
                myDialog.dismiss();
                AlertDialog.Builder dialog = new AlertDialog.Builder(CM26I02_Logon.this);//1.告訴他我是誰
                // On success the dialog cannot be cancelled, and OK returns to the function list
                // with the hospital extras.
                dialog.setMessage("送出成功");
                dialog.setNeutralButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        Bundle bundle=new Bundle();
                        Intent intent=new Intent(CM26I02_Logon.this, CM26I01_FunctionList.class);
                        bundle.putString("hospital", hospitalID );
                        bundle.putString("hospitalName", hospitalName);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                dialog.setCancelable(false);//設定按鈕是否可以按返回鍵取消,false則不可以取消
                dialog.create();//建立按鈕物件
                dialog.show();//顯示此Dialog
            }
        };
        new Thread() {
            public void run() {
                // Unlike the status query, this call receives strId and strAltID separately, so
                // the split made by goNext reaches the service.
                bWSOK[0] = CWSCNSIOREC.doWSCNSIOREC(hospitalID, strId, strAltID,  strIDType,strBirthday);
                handler.sendEmptyMessage(0);
            }
        }.start();

    }
    /*收支記錄-結束...***********************************************************/

    /*狀態查詢-開始...***********************************************************/

    /**
     * 狀態查詢
     * @param strIDType 身分證字號種類
     * @param strID 身分證字號
     * @param strBirthday 生日
     */
    private void qryWS35_3164102_Status(final String strIDType, final String strID, final String strBirthday) {
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading),true);
        // The array carries the returned text from the worker thread to the Handler.
        final String[] strTxt = {""};
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // 確認執行結果是否有錯
                if(!CWS35_3164102_Status.strErrorID.equals("")){
                    // A non-empty static strErrorID shows the error and skips navigation.
                    CCommonAPI.showWSErrorMessage(CM26I02_Logon.this,CWS35_3164102_Status.strErrorID, CWS35_3164102_Status.strErrMsg);
                    myDialog.dismiss();
                    return;
                }
                myDialog.dismiss();
                // The text returned by the query is passed to the status screen unchanged.
                goM26i06_Status(strTxt[0]);
            }
        };

        new Thread() {
            public void run() {

                // Same argument order as the bed call: hospital, id, id type, birthday.
                strTxt[0] = CWS35_3164102_Status.qryWS35_3164102_Status(hospitalID,strID, strIDType, strBirthday);
                handler.sendEmptyMessage(0);
            }
        }.start();


    }

    /**
     * Opens CM26I06_Status with the hospital under the key "hospitalID", unlike the "hospital" key
     * sent to the function list, and with the query text under "Txt".
     */
    private void goM26i06_Status(String strTXT) {

        // The anonymous Object instances are used only to log the enclosing class and method
        // names.
        CCommonAPI.DLog("--Start--",
                new Object() {}.getClass().getName()+"."+new Object() {}.getClass().getEnclosingMethod().getName());
        CCommonAPI.DLog("--strTXT--",strTXT);
        Bundle bundle = new Bundle();
        Intent intent = new Intent(CM26I02_Logon.this, CM26I06_Status.class);
        bundle.putString("hospitalID", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        bundle.putString("Txt",strTXT);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /*狀態查詢-結束...***********************************************************/

    /**
     * 點餐
     * @param stringIDType 身分證字號種類
     * @param stringID 身分證字號
     * @param stringBirthday 生日
     */
    private void doWSFDS01(final String stringIDType, final String stringID,final String stringAltID, final String stringBirthday) {
        // Starts with a placeholder object that the worker thread replaces with the service
        // result. The Handler reads it after the thread signals.
        final CWSFDS01_FoodOrder[] result = {new CWSFDS01_FoodOrder()};
        // On failure, the error path shows the static strErrMsg and never reads result.
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //若出現錯誤
                if(!CWSFDS01_FoodOrder.strErrorID.equals("")){
                    // 顯示錯誤訊息
                    CCommonAPI.showMessageDlg(CM26I02_Logon.this,"",CWSFDS01_FoodOrder.strErrMsg);
                    myDialog.dismiss();
                    return;
                }else{

                    myDialog.dismiss();
                    final AlertDialog.Builder mydialog = new AlertDialog.Builder(CM26I02_Logon.this);//1.宣告
                    //2.繪出dialog內容

                    mydialog.setTitle(result[0].message);
                    // The service result's message becomes the dialog title and its hintmsg
                    // becomes the body.
                    mydialog.setMessage(result[0].hintmsg);
                    //--添加按鈕
                    mydialog.setNeutralButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            Bundle bundle=new Bundle();
                            Intent intent=new Intent(CM26I02_Logon.this, CM26I01_FunctionList.class);
                            bundle.putString("hospital", hospitalID );
                            bundle.putString("hospitalName", hospitalName);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    });
                    //3.取消ESC鈕
                    mydialog.setCancelable(false);
                    mydialog.create();
                    //4.顯示
                    mydialog.show();
                }
            }
        };

        new Thread() {
            public void run() {
                // The order items come from the static CM26I03_FoodOrder.inputList, so that screen
                // must have filled it before this call.
                result[0] = CWSFDS01_FoodOrder.getWSFDS01(hospitalID,stringID, stringAltID, stringIDType, stringBirthday, CM26I03_FoodOrder.inputList);
                handler.sendEmptyMessage(0);
            }
        }.start();
    }
    /*查詢-結束******************************************************************/

    //	生日選取後,重新顯示於edit text中
    private void updateBirthday() {
        // The date is shown as yyyy/MM/dd only. What is sent is formatted separately from
        // myBirthday in btnSendClicked.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd",Locale.TAIWAN);
        EditText edtBirth=(EditText) findViewById(R.id.edt_common_birthday);
        edtBirth.setText(sdf.format(myBirthday.getTime()));
    }


    /**
     * Creates a new adapter over the current myFamilyData each time. This is needed because
     * loadFamilyData swaps in a new list object that an older adapter would not see.
     */
    private void bindFamily(){
        // Binding Listener
        SimpleAdapter adapter = new SimpleAdapter(this, myFamilyData, R.layout.list_items,
                new String[]{"NAME_DISPLAY"}, new int[]{R.id.txtListItem});
        ListView listView=(ListView)findViewById(R.id.lv_m26i02_family);
        listView.setAdapter(adapter);
        // The list view's text filter is turned on.
        listView.setTextFilterEnabled(true);
    }

    private void bindTabLayoutRelate(){
        TabLayout tabLayout=(TabLayout)findViewById(R.id.tabs_m26i02);
        // Only a change of tab triggers an update; reselecting the current tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTypeSelection();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }
    /**
     * 切換類型時變更顯示內容
     */
    private void setTypeSelection(){
        TabLayout tabLayout=(TabLayout)findViewById(R.id.tabs_m26i02);
        LinearLayout lb_pat_input=(LinearLayout)findViewById(R.id.lb_m26i02_pat_input);
        ListView lv_family=(ListView)findViewById(R.id.lv_m26i02_family);

        // Position 0 hides the input form and reloads the family list from the database, so rows
        // saved elsewhere appear. Position 1 shows the form. Any other position, such as -1 when
        // no tab is selected, changes nothing.
        switch (tabLayout.getSelectedTabPosition()) {
            case 0://select one from the family list
                lb_pat_input.setVisibility(View.GONE);
                lv_family.setVisibility(View.VISIBLE);
                loadFamilyData();
                bindFamily();
                break;
            case 1://add a new family member
                lb_pat_input.setVisibility(View.VISIBLE);
                lv_family.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * Reads every family row into new maps. A null or empty cursor leaves myFamilyData as an empty
     * list, which makes initData switch to the input tab.
     */
    private void loadFamilyData() {
        String strID = "";
        myFamilyData = new ArrayList<HashMap<String, String>>();

        Cursor myCursor = DataBaseHelper.getMyFamilyAllData(this);
        if (myCursor != null && myCursor.moveToFirst()) {
            for (int i = 0; i < myCursor.getCount(); i++) {
                HashMap<String, String> myMap = new HashMap<String, String>();
                String strIDType = myCursor.getString(myCursor.getColumnIndexOrThrow(FamilyTableColumn.IDTYPE.getName()));
                myMap.put("IDTYPE",strIDType );
                myMap.put("BIRTHDAY", myCursor.getString(myCursor.getColumnIndexOrThrow(FamilyTableColumn.BIRTHDAY.getName())));
                // A row with IDTYPE "0" takes its number from the PATIENT_NUMBER column; every
                // other type uses the ID column.
                if ("0".equals(strIDType)) {
                    strID = myCursor.getString(myCursor.getColumnIndexOrThrow(FamilyTableColumn.PATIENT_NUMBER.getName()));
                } else {
                    strID = myCursor.getString(myCursor.getColumnIndexOrThrow(FamilyTableColumn.ID.getName()));
                }
                myMap.put("IDNUMBER", strID);
                myMap.put("USERNAME", myCursor.getString(myCursor.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())));
                // Rows whose name is blank or equals the first-time placeholder display the
                // placeholder, then up to the first five characters of the number, then "...".
                if (myCursor.getString(myCursor.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())).toString().equals("") ||
                        myCursor.getString(myCursor.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())).toString().equals(getResources().getString(R.string.FirstTimeReg)))
                    myMap.put("NAME_DISPLAY", getResources().getString(R.string.FirstTimeReg) + strID.substring(0, Math.min(5, strID.length())) + "...");
                else
                    myMap.put("NAME_DISPLAY", myCursor.getString(myCursor.getColumnIndexOrThrow(FamilyTableColumn.NAME.getName())));
                myFamilyData.add(myMap);

                // The loop runs getCount times and steps forward once per row after moveToFirst,
                // so each row is read exactly once.
                myCursor.moveToNext();
            }
        }
        // The cursor is closed after reading whether or not it had rows.
        if (myCursor != null) {
            myCursor.close();
        }
    }
    private void bindSendBtn(){
        Button btn=(Button)findViewById(R.id.btn_m26i02_query);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSendClicked();
            }
        });
    }



    private void bingListViewFamily(){
       ListView listViewFamily= (ListView)findViewById(R.id.lv_m26i02_family);
       listViewFamily.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                 @Override
                                                 public void onItemClick(AdapterView<?> adapterView, View view, int i , long l) {
                                                    // The tapped item is mapped back to its index with
                                                    // indexOf, which compares maps by content. Two
                                                    // identical rows resolve to the first one, which
                                                    // holds the same values anyway.
                                                    selectFamily(myFamilyData.indexOf(adapterView.getItemAtPosition(i)));
                                                 }
       });
    }
    /**
     * Turns a stored family row into the three query arguments and runs the same path as the send
     * button.
     */
    private void selectFamily(int i){
        HashMap<String, String> myMap = myFamilyData.get(i);
        // IDTYPE holds an index into aryIDTypes, which is mapped back to the id_type code that is
        // sent. i is an index into myFamilyData; the item listener maps the tapped row back to it.
        String strIDType = aryIDTypes.get(Integer.valueOf(myMap.get("IDTYPE"))).id_type;//取得資料庫的病歷號類別
        // A missing or empty IDNUMBER is sent as an empty string.
        String strID = "";
        if (myMap.get("IDNUMBER") != null && !myMap.get("IDNUMBER").equals(""))
            strID = myMap.get("IDNUMBER");
        String strBirthday = myMap.get("BIRTHDAY");
        CCommonAPI.DLog("strIDType",strIDType);
        CCommonAPI.DLog("strID",strID);
        CCommonAPI.DLog("strBirthday",strBirthday);
        // The birthday is sent exactly as stored in the family table, without reformatting.
        goNext(strIDType, strID, strBirthday);
    }



    /**
     * Reads the manual input tab and starts the query with the type chosen in the spinner.
     */
    private void btnSendClicked(){
        //input user info
        String strID = ((EditText) findViewById(R.id.edt_common_id_num)).getText().toString().trim();
        // This text value is only logged; it is replaced a few lines below.
        String strBirthday = ((EditText) findViewById(R.id.edt_common_birthday)).getText().toString().trim();
        CCommonAPI.DLog("strID",strID);
        CCommonAPI.DLog("strBirthday",strBirthday);
        //選取的病歷號碼類別
        Spinner strType=(Spinner)findViewById(R.id.sp_common_id_type);
        // The birthday sent comes from myBirthday with the pattern yyyyMMdd. If the picker was
        // never used, it is the default from CCommonAPI.initBirthday.
        strBirthday= CCommonAPI.dateFormatFromCalendar(myBirthday, "yyyyMMdd");
        // The spinner position indexes the same aryIDTypes list that backs the adapter, and goNext
        // then decides whether the number goes out as the id or the alternate id.
        goNext(aryIDTypes.get(strType.getSelectedItemPosition()).id_type, strID, strBirthday);
    }
}

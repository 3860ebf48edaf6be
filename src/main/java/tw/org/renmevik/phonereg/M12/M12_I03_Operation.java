/*
 * Runs the surgery-status lookup screen: it swaps fragments in one frame and runs web-service
 * calls for a patient's surgery data, a surgery list and the operating-room list. A query arrives
 * through onQueryListener and goes to checkIfNeedPassword. That call either asks for a network
 * password, which doNetPassword verifies, or goes straight to afterNetPass. afterNetPass then
 * starts getWS45. Every call shows a loading dialog, runs the request on a new thread and posts an
 * empty message to a Handler created with the activity; that handler dismisses the dialog, reports
 * errors and shows the next fragment. Results are kept in shared fields (oprData, oprDataList,
 * roomList, the WS261 results and the26104Input), which later steps and handlers read, so each
 * step relies on the one before it having filled them.
 */
package tw.org.renmevik.phonereg.M12;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;

import tw.org.renmevik.phonereg.M12.BaseClass.CGetOpRoomList;
import tw.org.renmevik.phonereg.M12.BaseClass.CGetOprPtdynamic;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.CWS261_01_NetPassword;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.CWS261_02_ForgotPassword;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.CWS261_04APP01;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_01.CWS261_01_Input;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_01.CWS261_01_Result;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_02.CWS261_02_Input;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_02.CWS261_02_Result;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_04.CWS261_04APP01_Input;
import tw.org.renmevik.phonereg._WebService.PersonalPassword.DataClass.WS261_04.CWS261_04APP01_Result;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg._common_ys.CWebServiceBase;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.util.CustomListener;
import tw.org.renmevik.phonereg.util.view.AppCompatActivityParent;

/**
 * Implements CustomListener so that onQueryListener is the entry point for a query; its onClick
 * and onCallBackListener bodies do nothing, and all button handling is done by the anonymous
 * listeners set in bindView.
 */
public class M12_I03_Operation extends AppCompatActivityParent implements
        View.OnClickListener, CustomListener
{
    public static final int Flag_Fragment_User = 1; // 顯示家庭成員清單
    public static final int Flag_Fragment_Input = 2; // 顯示輸入查詢畫面
    public static final int Flag_Fragment_Room = 3; // 顯示手術房現況查詢畫面
    /**
     * Room_List and Query_Result both show Fragment_RoomList, with argument 2 and 1 respectively.
     * They are the only flags pushed onto the back stack, which is what the header left button and
     * the back key pop.
     */
    public static final int Flag_Fragment_Room_List = 4; // 顯示手術房現況清單
    public static final int Flag_Fragment_Query_Result = 5; // 顯示查詢結果

    /**
     * These values are used as Message.what codes and must stay distinct so the shared handler's
     * switch can tell which request finished; 145 is used for the list call so it cannot collide
     * with 45.
     */
    private static final int Result_WS45 = 45; // 查詢病患資料
    private static final int Result_WS45R = 145; // 取得手術清單
    private static final int Result_WS47 = 47; // 查詢手術房資訊

    private Button btnSelectRoom;
    /**
     * Filled on a worker thread by getWS45 and read by the handler's Result_WS45 branch. Each call
     * replaces it, so it always holds the latest query's result.
     */
    public List<CGetOprPtdynamic> oprData;
    /**
     * Filled by getWS45R's thread; the handler treats both null and size 0 as "no data".
     */
    public List<CGetOprPtdynamic> oprDataList;
    /**
     * Filled by getWS47's thread; the handler treats both null and length 0 as "no data".
     */
    public CGetOpRoomList[] roomList;

    /**
     * Each of getWS45, getWS45R and getWS47 assigns a new instance here before starting its
     * thread, and the handler reads strErrorID and strErrMsg from whichever instance was assigned
     * last.
     */
    private WebService_M12 webService;
    /**
     * The progress dialog for the WS45, WS45R and WS47 calls; the shared handler dismisses it
     * before doing anything else.
     */
    private ProgressDialog myDialog;
    private RadioButton btnSelectUser, btnSelectIDInput;
    private int pre_checked_radio;
    /**
     * The loading dialog for the three WS261 password calls. Each of their handlers dismisses it
     * and sets it to null.
     */
    private androidx.appcompat.app.AlertDialog loadingDialog;

    private CWS261_01_Result theData261_01;
    private CWS261_02_Result theData261_02;
    private CWS261_04APP01_Result theData261_04;
    /**
     * Holds the identity of the current query (hospital, patient number or ID number, ID type,
     * birthday). checkIfNeedPassword sets it, and doNetPassword and doForgotPassword copy it into
     * their own inputs, so it must be set before either of those runs.
     */
    private CWS261_04APP01_Input the26104Input;
    private CustomListener customListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m12_i03_operation);
        setHeaderBar(R.string.Operation_Title, leftListener, 0, null, 0);
        bindData();
        bindView();

        // Fragments are only added on first creation. After recreation the fragment manager
        // restores the previous one. Checking btnSelectUser does not fire its click listener, so
        // the family list is shown here.
        if (savedInstanceState == null)
        {
            // When family members exist, the family list is the default screen. Otherwise the
            // query-input fragment is added with initFragment, which uses add because the frame is
            // still empty.
            if (CCommon.isFamilyExist(getApplicationContext()))
            {
                btnSelectUser.setChecked(true);
                showFragment(Flag_Fragment_User); //顯示預設的畫面
            }
            else
            {
                initFragment(Fragment_Query.newInstance(1));
            }
        }

    }

    /**
     * Fragment switching is driven by each button's click listener, so this checked-change
     * listener has an empty body.
     */
    class RadioGroupListener implements RadioGroup.OnCheckedChangeListener
    {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {

        }
    }


    /**
     * Wires the two radio buttons to showFragment and the room button to the WS47 request. It must
     * run after setContentView so that findViewById finds these views.
     */
    private void bindView()
    {

        // 選擇使用者
        btnSelectUser = (RadioButton) findViewById(R.id.btn_select_User);
        btnSelectUser.setOnClickListener(new View.OnClickListener()
                                         {
                                             @Override
                                             public void onClick(View v)
                                             {
                                                 showFragment(M12_I03_Operation.Flag_Fragment_User);
                                             }
                                         }
        );

        // 輸入證號查詢
        btnSelectIDInput = (RadioButton) findViewById(R.id.btn_select_IDNumber);
        btnSelectIDInput.setOnClickListener(new View.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    showFragment(M12_I03_Operation.Flag_Fragment_Input);
                                                }
                                            }
        );

        // 查詢手術房
        btnSelectRoom = (Button) findViewById(R.id.btn_select_room);
        // The room button does not switch fragments itself: it starts the WS47 request, and the
        // Room fragment appears only when the handler receives Result_WS47.
        btnSelectRoom.setOnClickListener(new View.OnClickListener()
                                         {
                                             @Override
                                             public void onClick(View v)
                                             {
                                                 getWS47();
                                             }
                                         }
        );

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio);

        radioGroup.setOnCheckedChangeListener(new RadioGroupListener());

    }

    /**
     * Uses add rather than replace, so it suits only an empty frame, as on first creation in
     * onCreate.
     */
    private void initFragment(Fragment fragment)
    {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.frame, fragment);
        transaction.commit();

    }

    /**
     * Replaces whatever fragment is in the frame. A flag not listed in the switch commits an empty
     * transaction, so nothing changes. Only Room_List and Query_Result are added to the back
     * stack, so only they can be left with popBackStack.
     */
    public void showFragment(int flag)
    {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        switch (flag)
        {
            case Flag_Fragment_Input:
                // 顯示輸入畫面
                transaction.replace(R.id.frame, Fragment_Query.newInstance(1));
                break;
            case Flag_Fragment_Room:
                // 顯示手術房查詢畫面
                transaction.replace(R.id.frame, Fragment_Room.newInstance());
                break;
            case Flag_Fragment_Room_List:
                transaction.replace(R.id.frame, Fragment_RoomList.newInstance(2)).addToBackStack(null);
                break;

            case Flag_Fragment_User:
                // 顯示家庭成員清單
                transaction.replace(R.id.frame, Fragment_Family.newInstance(false, 0));

                break;
            case Flag_Fragment_Query_Result:
                transaction.replace(R.id.frame, Fragment_RoomList.newInstance(1)).addToBackStack(null);
                break;
        }

        transaction.commit();

    }

    /**
     * The three keys come from afterNetPass: the patient or ID number, then the ID type, then the
     * birthday. For example, idType "1" and patient number "123" give getWS45("123", "1",
     * birthday).
     */
    public void getWS45(final String keyId1, final String keyId2, final String keyId3)
    {
        CCommonAPI.DLog("WS45", "Start");
        webService = new WebService_M12();
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

        // The network call runs off the UI thread. The result is stored in oprData before the
        // message is sent, so the handler finds it already set when it processes Result_WS45.
        new Thread()
        {
            public void run()
            {

                oprData = webService.WS45(hospitalID, "Zh-TW", keyId1, keyId2, keyId3);
                handler.sendEmptyMessage(Result_WS45);
            }
        }.start();
    }

    // 取得手術清單
    public void getWS45R(String operationGuid)
    {
        // Loads the surgery list for one operation GUID. The shared handler then reports an empty
        // or failed result and shows the room-list fragment, which is put on the back stack.
        webService = new WebService_M12();
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);

        new Thread()
        {
            public void run()
            {
                oprDataList = webService.WS45R(hospitalID, "Zh-TW", operationGuid);
                handler.sendEmptyMessage(Result_WS45R);
            }
        }.start();

    }


    /**
     * Loads the operating-room list. Its second argument is passed as an empty string, and the
     * hospital comes from the inherited hospitalID.
     */
    private void getWS47() // 取得手術房資訊
    {
        webService = new WebService_M12();
        myDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        new Thread()
        {
            public void run()
            {
                roomList = webService.WS47(hospitalID, "");
                handler.sendEmptyMessage(Result_WS47);
            }
        }.start();
    }


    /**
     * Created during activity construction on the main thread, so handleMessage runs on the UI
     * thread and may touch dialogs and fragments. Each branch checks the service error first, then
     * checks for missing data, and then shows its fragment in either case.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Every branch follows a call that opened myDialog, so the dialog is dismissed before
            // the message is handled.
            myDialog.dismiss();
            switch (msg.what)
            {
                case Result_WS45:
                    // An empty strErrorID means the web service reported no error; a non-empty one
                    // is shown together with strErrMsg.
                    if (!webService.strErrorID.equals(""))
                    {
                        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(context);
                        CCommon.showErrorMessage(context, webService.strErrorID, webService.strErrMsg, alertDlgBuilder);
                    }
                    else
                    {
                        // Only a null list counts as "no data" here. An empty list goes to the
                        // result fragment without the Err01 message, unlike the WS45R and WS47
                        // branches, which also check the size.
                        if (oprData == null)
                        {
                            AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(context);
                            CCommon.showErrorMessage(context, "Err01", "", alertDlgBuilder);
                        }
                    }
                    // The result fragment is shown in every case, including right after an error
                    // dialog.
                    showFragment(Flag_Fragment_Query_Result);
                    break;
                case Result_WS45R:
                    if (!webService.strErrorID.equals(""))
                    {
                        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(context);
                        CCommon.showErrorMessage(context, webService.strErrorID, webService.strErrMsg, alertDlgBuilder);
                    }
                    else
                    {
                        if ((oprDataList == null) || (oprDataList.size() == 0))
                        {
                            AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(context);
                            CCommon.showErrorMessage(context, "Err01", "", alertDlgBuilder);
                        }

                    }
                    showFragment(Flag_Fragment_Room_List);
                    break;
                case Result_WS47:
                    if (!webService.strErrorID.equals(""))
                    {
                        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(context);
                        CCommon.showErrorMessage(context, webService.strErrorID, webService.strErrMsg, alertDlgBuilder);
                    }
                    else
                    {
                        if ((roomList == null) || (roomList.length == 0))
                        {
                            AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(context);
                            CCommon.showErrorMessage(context, "Err01", "", alertDlgBuilder);
                        }
                    }
                    showFragment(Flag_Fragment_Room);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v)
    {


    }

    @Override
    public Object onCallBackListener(Object object)
    {
        return null;
    }

    /**
     * Mirrors the back key for the header's left button. When the frame holds a Fragment_RoomList,
     * which is the only fragment type put on the back stack, it pops back to the previous screen;
     * any other fragment closes the activity.
     */
    private View.OnClickListener leftListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            Fragment f = getFragmentManager().findFragmentById(R.id.frame);

            if (f != null && f instanceof Fragment_RoomList)
            {
                ((Fragment_RoomList) f).getFragmentManager().popBackStack();
            }
            else
                finish();
        }
    };


    /**
     * An idType of "1" means value is a patient number; any other type means it is an ID number.
     * For example, value "A1" with idType "2" gives patNumber "" and idNumber "A1".
     * checkIfNeedPassword then builds the26104Input again from these same four fields.
     */
    @Override
    public void onQueryListener(String value, String idType, String birthday, Object object)
    {
        CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "."
                + new Object() {}.getClass().getEnclosingMethod().getName());
        CWebServiceBase.genWSNormalMsg(getString(R.string.ws261_04_loading_net_pass_if_need), "WS099014");
        theData261_04 = new CWS261_04APP01_Result();
        the26104Input = new CWS261_04APP01_Input();
        the26104Input.hospitalID = hospitalID;
        the26104Input.patNumber = idType.equals("1") ? value : "";
        the26104Input.idNumber = idType.equals("1") ? "" : value;
        the26104Input.idType = idType;
        the26104Input.birthday = birthday;
        checkIfNeedPassword(the26104Input.patNumber, the26104Input.idNumber, the26104Input.idType, the26104Input.birthday);
    }

    /**
     * 監聽 手機的Back鍵
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        Fragment f = getFragmentManager().findFragmentById(R.id.frame);
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                if (f != null && f instanceof Fragment_RoomList)
                {
                    ((Fragment_RoomList) f).getFragmentManager().popBackStack();
                    return true;

                }
                else
                    finish();
                break;
        }
        return false;
    }


    /**
     * Verifies the password the user typed, using the WS261_01 service and the ValidateNumber that
     * WS261_04 returned. The identity fields are copied from the26104Input, so checkIfNeedPassword
     * must have run first. On success the flow goes on to afterNetPass.
     */
    protected void doNetPassword(String Value_ValidateNumber, String Value_passwords)
    {
        CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "."
                + new Object() {}.getClass().getEnclosingMethod().getName());
        Handler handler;
        final String loading_message = CWebServiceBase.genWSNormalMsg(getString(R.string.ws261_01_loading_net_pass_check),
                "WS099011");
        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), loading_message);
        loadingDialog.show();
        theData261_01 = new CWS261_01_Result();
        final CWS261_01_Input theInput = new CWS261_01_Input();
        theInput.hospitalID = hospitalID;
        theInput.patNumber = the26104Input.patNumber;
        theInput.idNumber = the26104Input.idNumber;
        theInput.idType = the26104Input.idType;
        theInput.birthday = the26104Input.birthday;
        theInput.ValidateNumber = Value_ValidateNumber;
        theInput.passwords = Value_passwords;
        // 產生 handler
        handler = new Handler()
                  {
                      @Override
                      public void handleMessage(Message msg)
                      {
                          CCommonAPI.dismissLoadingDialog(loadingDialog);
                          loadingDialog = null;
                          // A non-empty static strErrMsg on the service class means the call
                          // itself failed. The message is shown with showMessageDlgAndBack, and no
                          // result fields are read.
                          if (!CWS261_01_NetPassword.strErrMsg.equals(""))
                          {
                              CCommonAPI.showMessageDlgAndBack(M12_I03_Operation.this, "",
                                      CWS261_01_NetPassword.strErrMsg);
                          }
                          else
                          {
                              // isSuccess "Y" means the service answered. The first result entry's
                              // state then says whether the password was accepted: "Y" continues
                              // the query, and anything else shows that entry's Msg.
                              if (theData261_01.isSuccess.equals("Y"))
                              {
                                      CCommonAPI.DLog("count",String.valueOf(theData261_01.resultList.size()));
                                      if (theData261_01.resultList.get(0).state.equals("Y"))
                                      {
                                          CCommonAPI.DLog("ValidateNumber_01", theData261_01.resultList.get(0).ValidateNumber);
                                          afterNetPass(the26104Input.patNumber, the26104Input.idNumber, the26104Input.idType, the26104Input.birthday);
                                      }
                                      else
                                      {
                                          String temp_string = CWebServiceBase.genWSErrMsg(theData261_01.resultList.get(0).Msg,
                                                  "WS099011");
                                          CCommonAPI.showMessageDlg(M12_I03_Operation.this, getString(R.string.error), temp_string);
                                      }
                                  }
                              else
                              {
                                  // When isSuccess is not "Y", the top-level message is shown,
                                  // tagged with the same WS099011 code as the loading text.
                                  String temp_string = CWebServiceBase.genWSErrMsg(theData261_01.message,
                                          "WS099011");
                                  CCommonAPI.showMessageDlg(M12_I03_Operation.this, getString(R.string.error), temp_string);
                              }
                          }
                      }
                  }
        ;
        // new thread 後執行
        new Thread()
        {
            public void run()
            {
                // 使用 server 溝通用物件 和 接收用Class 物件 為 參數呼叫 WebService 物件
                theData261_01 = CWS261_01_NetPassword.doWS261_01_NetworkPass(theInput);
                // 發出任務完成訊號，在 Activity 建立的 handler 執行結束的動作。
                handler.sendEmptyMessage(0);
            }
        }
                .start();
    }

    /**
     * Asks WS261_02 for a password-reset page for the current identity and opens the returned URL
     * in a browser. It needs the26104Input and the ValidateNumber from the earlier WS261_04
     * result.
     */
    protected void doForgotPassword(String Value_ValidateNumber)
    {
        CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "."
                + new Object() {}.getClass().getEnclosingMethod().getName());
        Handler handler;
        final String loading_message = CWebServiceBase.genWSNormalMsg(getString(R.string.ws261_02_loading_forgot_pass_utl),
                "WS099012");
        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), loading_message);
        loadingDialog.show();
        theData261_02 = new CWS261_02_Result();
        final CWS261_02_Input theInput = new CWS261_02_Input();
        theInput.hospitalID = hospitalID;
        theInput.patNumber = the26104Input.patNumber;
        theInput.idNumber = the26104Input.idNumber;
        theInput.idType = the26104Input.idType;
        theInput.birthday = the26104Input.birthday;
        theInput.ValidateNumber = Value_ValidateNumber;
        // 產生 handler
        handler = new Handler()
                  {
                      @Override
                      public void handleMessage(Message msg)
                      {
                          CCommonAPI.dismissLoadingDialog(loadingDialog);
                          loadingDialog = null;
                          if (!CWS261_02_ForgotPassword.strErrMsg.equals(""))
                          {
                              CCommonAPI.showMessageDlgAndBack(M12_I03_Operation.this, "",
                                      CWS261_02_ForgotPassword.strErrMsg);
                          }
                          else
                          {
                              if (theData261_02.isSuccess.equals("Y"))
                              {
                                  CCommonAPI.DLog("count",String.valueOf(theData261_02.resultList.size()));
                                  // An entry state of "Y" means a URL was issued. Any other state
                                  // shows the entry's Msg as an error.
                                  if (theData261_02.resultList.get(0).state.equals("Y"))
                                  {
                                      CCommonAPI.DLog("URL", theData261_02.resultList.get(0).URL);
                                      CCommonAPI.openURLinChrome(M12_I03_Operation.this, theData261_02.resultList.get(0).URL);
                                  }
                                  else
                                  {
                                      String temp_string = CWebServiceBase.genWSErrMsg(theData261_02.resultList.get(0).Msg,
                                              "WS099012");
                                      CCommonAPI.showMessageDlg(M12_I03_Operation.this, getString(R.string.error), temp_string);
                                  }
                              }
                              else
                              {
                                  String temp_string = CWebServiceBase.genWSErrMsg(theData261_02.message,
                                          "WS099012");
                                  CCommonAPI.showMessageDlg(M12_I03_Operation.this, getString(R.string.error), temp_string);
                              }
                          }
                      }
                  }
        ;
        // new thread 後執行
        new Thread()
        {
            public void run()
            {
                // 使用 server 溝通用物件 和 接收用Class 物件 為 參數呼叫 WebService 物件
                theData261_02 = CWS261_02_ForgotPassword.doForgetPassword(theInput);
                // 發出任務完成訊號，在 Activity 建立的 handler 執行結束的動作。
                handler.sendEmptyMessage(0);
            }
        }
                .start();
    }

    /**
     * Asks WS261_04 whether this patient needs a network password. It stores the query in
     * the26104Input first, because the worker thread, doNetPassword and doForgotPassword all read
     * that field.
     */
    protected void checkIfNeedPassword(String patNumber, String IDNumber, String idType, String birthday)
    {
        CCommonAPI.DLog("--Start--", new Object() {}.getClass().getName() + "."
                + new Object() {}.getClass().getEnclosingMethod().getName());
        Handler handler;
        final String loading_message = CWebServiceBase.genWSNormalMsg(getString(R.string.ws261_04_loading_net_pass_if_need),
                "WS099014");
        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), loading_message);
        loadingDialog.show();
        theData261_04 = new CWS261_04APP01_Result();
        the26104Input = new CWS261_04APP01_Input();
        this.the26104Input.hospitalID = hospitalID;
        the26104Input.patNumber = patNumber;
        the26104Input.idNumber = IDNumber;
        the26104Input.idType = idType;
        the26104Input.birthday = birthday;
        // 產生 handler
        handler = new Handler()
                  {
                      @Override
                      public void handleMessage(Message msg)
                      {
                          CCommonAPI.dismissLoadingDialog(loadingDialog);
                          loadingDialog = null;
                          if (!CWS261_04APP01.strErrMsg.equals(""))
                          {
                              CCommonAPI.showMessageDlgAndBack(M12_I03_Operation.this, "",
                                      CWS261_04APP01.strErrMsg);
                          }
                          else
                          {
                              if (theData261_04.isSuccess.equals("Y"))
                              {
                                  CCommonAPI.DLog("count", String.valueOf(theData261_04.resultList.size()));

                                  // A state of "Y" means a password is required, so the dialog is
                                  // opened and the query waits for it. Any other state skips the
                                  // password and starts the WS45 query directly.
                                  if (theData261_04.resultList.get(0).state.equals("Y"))
                                  {
                                      CCommonAPI.DLog("ValidateNumber", theData261_04.resultList.get(0).ValidateNumber);
                                      openPasswordDialog();
                                  }
                                  else
                                  {
                                      // These parameters hold the same values just copied into
                                      // the26104Input, so this matches what doNetPassword passes
                                      // after a successful check.
                                      afterNetPass(patNumber, IDNumber, idType, birthday);
                                  }
                              }
                              else
                              {
                                  String temp_string = CWebServiceBase.genWSErrMsg(theData261_04.message,
                                          "WS099014");
                                  CCommonAPI.showMessageDlg(M12_I03_Operation.this, getString(R.string.error), temp_string);
                              }
                          }
                      }
                  }
        ;
        // new thread 後執行
        new Thread()
        {
            public void run()
            {
                // 使用 server 溝通用物件 和 接收用Class 物件 為 參數呼叫 WebService 物件
                theData261_04 = CWS261_04APP01.doWS261_04APP01(the26104Input);
                // 發出任務完成訊號，在 Activity 建立的 handler 執行結束的動作。
                handler.sendEmptyMessage(0);
            }
        }
                .start();
    }


    /**
     * Builds a dialog that cannot be cancelled by touching outside it. It offers three choices:
     * confirm runs doNetPassword, forgot runs doForgotPassword, and cancel closes the dialog.
     * Confirm and forgot both reuse the ValidateNumber from the first WS261_04 result entry.
     */
    protected void openPasswordDialog()
    {
        LayoutInflater dialogInflater = LayoutInflater.from(this);
        View dialogView = dialogInflater.inflate(R.layout.dialog_common_password, null);
        // AlertDialog
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this,
                R.style.theAppMaterialAlertDialog);
        builder.setView(dialogView);
        final EditText userInput = (EditText) dialogView.findViewById(R.id.edt_dialog_password);
        builder.setCancelable(false).setPositiveButton(R.string.sure, new DialogInterface.OnClickListener()
                                                       {
                                                           @Override
                                                           public void onClick(DialogInterface dialog, int which)
                                                           {
                                                               String password = userInput.getText().toString();
                                                               // Input that is empty or only whitespace is
                                                               // rejected, and the field's hint text is shown as
                                                               // the error message. The builder's buttons close the
                                                               // dialog after any click, and this branch does not
                                                               // reopen it.
                                                               if (password.trim().length() == 0)
                                                               {
                                                                   CCommonAPI.showMessageDlg(M12_I03_Operation.this, getString(R.string.error), userInput.getHint().toString());
                                                               }
                                                               else
                                                               {
                                                                   doNetPassword(theData261_04.resultList.get(0).ValidateNumber, password);
                                                               }
                                                           }
                                                       }
        ).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                                             {
                                                 @Override
                                                 public void onClick(DialogInterface dialog, int which)
                                                 {
                                                     dialog.cancel();
                                                 }
                                             }
        ).setNeutralButton(R.string.dialog_password_forgot, new DialogInterface.OnClickListener()
                           {
                               @Override
                               public void onClick(DialogInterface dialog, int which)
                               {
                                   doForgotPassword(theData261_04.resultList.get(0).ValidateNumber);
                               }
                           }
        );
        builder.show();
    }

    /**
     * Chooses the lookup key by ID type: type "1" uses the patient number, and any other type uses
     * the ID number. For example, idType "2" with IDNumber "A1" calls getWS45("A1", "2",
     * birthday).
     */
    protected void afterNetPass(String patNumber, String IDNumber, String idType, String birthday)
    {
        String temp_var = idType.equals("1") ? patNumber : IDNumber;
        getWS45(temp_var, idType, birthday);
    }


}

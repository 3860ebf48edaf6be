/*
 * Activity that reads patient identity from the launching intent, shows a hint message fetched
 * from CWSERHOMECARE_MESSAGE, and, when the user taps agree, fetches a meeting link from
 * CWSERHOMECARE_VIDEOSEL and opens it in Chrome. Each fetch runs on a new worker thread, stores
 * its list in a field, then posts an empty message to a Handler created on the UI thread. That
 * handler dismisses the progress dialog and updates the views. Errors are read from the static
 * strErrMsg of each service class, not from the returned list.
 */
package tw.org.renmevik.phonereg.M29_HomeCareVideo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tw.org.renmevik.phonereg.M29_HomeCareVideo.Common.CM29Base;
import tw.org.renmevik.phonereg.M29_HomeCareVideo.DataClass.CWSERHOMECARE_MESSAGE;
import tw.org.renmevik.phonereg.M29_HomeCareVideo.DataClass.CWSERHOMECARE_MESSAGE_Return;
import tw.org.renmevik.phonereg.M29_HomeCareVideo.DataClass.CWSERHOMECARE_VIDEOSEL;
import tw.org.renmevik.phonereg.M29_HomeCareVideo.DataClass.CWSERHOMECARE_VIDEOSEL_Return;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM29I01_HomeCareVedio extends CM29Base {

    /**
     * Filled from the intent extras in getBundleData and passed unchanged to both service calls.
     */
    private String hospitalID = "";
    private String hospitalName = "";
    private String patNumber = "";
    private String idNumber = "";
    private String idType = "";
    private String birthday = "";

    /**
     * Written on a worker thread before sendEmptyMessage, and read in the handler on the UI
     * thread.
     */
    private ArrayList<CWSERHOMECARE_MESSAGE_Return> theMessage;
    private ArrayList<CWSERHOMECARE_VIDEOSEL_Return> alUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUI, because initUI looks up views in it.
        setContentView(R.layout.m29i01_activity_home_care_video);

        // Must run before getMessage, since the fetch thread reads these fields.
        getBundleData();
        initUI();
        getMessage();

    }

    @Override
    protected void initUI() {
        // 繼承父類別
        super.initUI();

        //預設隱藏訊息LAYOUT
        LinearLayout linMessage = (LinearLayout) findViewById(R.id.ll_m29i01_Message);
        // Stays hidden until the fetch returns at least one message.
        linMessage.setVisibility(View.GONE);

        //同意按鈕
        Button btnAgree = (Button) findViewById(R.id.btn_m29i01_yes);
        btnAgree.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                geturl();
            }
        });

        //取消按鈕
        Button btnCancel = (Button) findViewById(R.id.btn_m29i01_no);
        btnCancel.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void getBundleData() {

        // Logs the class and method name, taken from an anonymous class's getEnclosingMethod; a
        // matching "--End--" line closes the method.
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());

        // The launching intent must carry extras: getExtras returns null when there are none, and
        // the next line would then throw; missing keys only give null strings.
        Bundle extras = getIntent().getExtras();

        hospitalID = extras.getString("hospitalID");
        hospitalName = extras.getString("hospitalName");
        patNumber = extras.getString("patNumber");
        idNumber = extras.getString("idNumber");
        idType = extras.getString("idType");
        birthday = extras.getString("birthday");

        CCommonAPI.DLog("--End--", new Object() {
        }.getClass().getName() + "." + new Object() {
        }.getClass().getEnclosingMethod().getName());

    }

    private void getMessage(){

        // Shows an indeterminate spinner that the handler dismisses when the fetch finishes.
        myDialog = ProgressDialog.show(this, "",
                getString(R.string.loading), true);

        // A Handler built with no looper argument binds to the creating thread, here the UI
        // thread, so handleMessage may touch views.
        final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                myDialog.dismiss();
                // A non-empty static error message from the service class means failure; the
                // dialog shows it and then leaves the screen.
                if (!CWSERHOMECARE_MESSAGE.strErrMsg.equals("")) {
                    myDialog.dismiss();
                    CCommonAPI.showMessageDlgAndBack(CM29I01_HomeCareVedio.this, "", CWSERHOMECARE_MESSAGE.strErrMsg);
                    return;
                } else {
                    //顯示訊息
                    if (theMessage.size() > 0) {
                        LinearLayout linMessage = (LinearLayout) findViewById(R.id.ll_m29i01_Message);
                        linMessage.setVisibility(View.VISIBLE);
                        // Only the first returned message's hintMessage is displayed.
                        CWSERHOMECARE_MESSAGE_Return messageEntity = theMessage.get(0);
                        TextView txtMessage = (TextView) findViewById(R.id.txt_m29i01_message);
                        txtMessage.setText(messageEntity.hintMessage);
                    } else {
                        CCommonAPI.showMessageDlgAndBack(CM29I01_HomeCareVedio.this, "", "查無資料");
                    }
                }
            }
        };
        Thread t = new Thread() {
            public void run() {
                // The network call runs off the UI thread; the list is assigned before the handler
                // is signalled, so the handler sees the new value.
                theMessage = CWSERHOMECARE_MESSAGE.getMessage(hospitalID, patNumber, idNumber, idType, birthday);
                myHandler.sendEmptyMessage(0);
            }
        };
        t.start();

    }

    /**
     * Triggered by the agree button; follows the same worker-thread-then-handler pattern as
     * getMessage.
     */
    private void geturl() {
        myDialog = ProgressDialog.show(this, "",
                getString(R.string.loading), true);

        final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                myDialog.dismiss();
                if (!CWSERHOMECARE_VIDEOSEL.strErrMsg.equals("")) {
                    myDialog.dismiss();
                    CCommonAPI.showMessageDlgAndBack(CM29I01_HomeCareVedio.this, "", CWSERHOMECARE_VIDEOSEL.strErrMsg);
                    return;
                } else {
                    //顯示影片連結
                    if (alUrls != null && alUrls.size() > 0) {
                        CWSERHOMECARE_VIDEOSEL_Return theUrlResult = alUrls.get(0);
                        // Opens only the first result's meetingUrl.
                        CCommonAPI.openURLinChrome(CM29I01_HomeCareVedio.this,theUrlResult.meetingUrl);
                    } else {
                        CCommonAPI.showMessageDlgAndBack(CM29I01_HomeCareVedio.this, "", "查無資料");
                    }

                }
            }
        };
        Thread t = new Thread() {
            public void run() {
                alUrls = CWSERHOMECARE_VIDEOSEL.getURL(hospitalID, patNumber, idNumber, idType, birthday);
                myHandler.sendEmptyMessage(0);
            }
        };
        t.start();


    }



}

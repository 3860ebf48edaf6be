/*
 * Shows the service description and fills the second text block from any MHB.ihke_9002_response
 * entry whose oType is "B010", with its oMsg text made clickable. Exit simply closes the screen.
 * Continue opens LoginActivity with request code 1133 and closes this screen right away.
 */
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.calvazo.mhbsdk.utils.IntentUtil;
import com.calvazo.mhbsdk.utils.StringUtil;

import java.util.HashMap;

public class ServiceDescriptionActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches against to recognise the return from
     * LoginActivity.
     */
    private static int LOGIN_PAGE_CODE = 1133;

    private Activity activity;
    private TextView txtContent02;
    private TextView exitBtn;
    private TextView continueBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_service_description);
        findView();
        setEvent();

        // The text is written once for each matching entry, so if the list holds several "B010"
        // entries the last one is the text shown.
        if (MHB.ihke_9002_response != null) {
            for (HashMap<String, String> mapData : MHB.ihke_9002_response) {
                String oType = mapData.get("oType");
                if (oType.equals("B010")){
                    String oMsg = mapData.get("oMsg");
                    // Turns the two-character sequence backslash-n into a real line break, so a
                    // message sent as "A\\nB" is shown on two lines.
                    oMsg = oMsg.replace("\\n", "\n");
                    txtContent02.setText(oMsg);
                    try {
                        // Failures while building the clickable span are caught and printed, so
                        // the plain text set just above stays visible.
                        StringUtil.setClickText(activity, txtContent02, oMsg, "健保快易通", getString(R.string.open_app_package_name));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void findView() {
        txtContent02 = (TextView) findViewById(R.id.nhisdk_service_desc_txt_content02);
        exitBtn = (TextView) findViewById(R.id.nhisdk_about_exit_btn);
        continueBtn = (TextView) findViewById(R.id.nhisdk_about_continue_btn);
    }

    private void setEvent() {
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the login screen and closes this one in the same click.
                IntentUtil.intentStartToActivityResult(activity, LoginActivity.class, LOGIN_PAGE_CODE);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login result also closes this screen.
        if (requestCode == LOGIN_PAGE_CODE) {
            if (resultCode == RESULT_OK){
                finish();
            }
        }
    }
}

// Stand-in for the national health-bank SDK's download statement (not the real screen, which comes with the
// insurer's service): agreeing asks the stand-in service for the file and keeps its ticket.
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import com.calvazo.mhbsdk.domain.DataUploadItem;

/**
 * Reads the request (Gson JSON of a DataUploadItem under "sdkMedicalToFileProduction"). Agreed
 * and produced: the ticket is kept and the screen closes with RESULT_OK. Refused by the service:
 * RESULT_CANCELED with its message as "timeoutRtnMsg". Not agreed: RESULT_CANCELED.
 */
public class DataDownloadStatementActivity extends Activity {
    private DataUploadItem item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        item = new Gson().fromJson(getIntent().getStringExtra("sdkMedicalToFileProduction"), DataUploadItem.class);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(48, 48, 48, 48);
        TextView title = new TextView(this);
        title.setText("資料下載聲明");
        title.setTextSize(22);
        page.addView(title);
        TextView text = new TextView(this);
        text.setText("您的健康存摺資料將加密產製為檔案，由本App下載後保存於此裝置，請妥善保管。");
        page.addView(text);
        Button agree = new Button(this);
        agree.setText("同意");
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                produce();
            }
        });
        page.addView(agree);
        Button disagree = new Button(this);
        disagree.setText("不同意");
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        page.addView(disagree);
        setContentView(page);
    }

    private void produce() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                try {
                    JSONObject body = new JSONObject().put("apiKey", MHB.apiKey).put("token", MHB.token)
                            .put("sAllCtgy", item.getsAllCtgy());
                    if (item.getSub() != null) {
                        body.put("sub", new JSONArray(item.getSub()));
                    }
                    answer = MHB.call("produce", body);
                } catch (IOException | JSONException e) {
                    // no answer
                }
                final JSONObject result = answer;
                MHB.main(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && "0000".equals(result.optString("rtnCode"))) {
                            MHB.saveTicket(result.optString("fileTicket"), result.optString("fileName"));
                            setResult(RESULT_OK);
                        } else {
                            setResult(RESULT_CANCELED, new Intent().putExtra("timeoutRtnMsg",
                                    result == null ? "無網路可使用，請確認是否開啟" : result.optString("rtnMsg")));
                        }
                        finish();
                    }
                });
            }
        }).start();
    }
}

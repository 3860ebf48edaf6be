// Stand-in for the national health-bank SDK's category picker (not the real screen, which comes with the
// insurer's service): the categories the stand-in service named at start, each with a check box.
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.calvazo.mhbsdk.domain.DataUploadItem;
import com.calvazo.mhbsdk.utils.IntentUtil;

/**
 * The categories checked go on to the download statement (sAllCtgy "N", sub = their codes); when
 * the file is asked for there, this screen closes with RESULT_OK.
 */
public class DataProductionActivity extends Activity {
    private static final int STATEMENT = 1;
    private final List<CheckBox> boxes = new ArrayList<>();
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(48, 48, 48, 48);
        TextView title = new TextView(this);
        title.setText("選擇資料類別");
        title.setTextSize(22);
        page.addView(title);
        for (HashMap<String, String> c : MHB.categories) {
            CheckBox box = new CheckBox(this);
            box.setText(c.get("name"));
            box.setTag(c.get("code"));
            boxes.add(box);
            page.addView(box);
        }
        message = new TextView(this);
        message.setTextColor(0xFFC62828);
        page.addView(message);
        Button next = new Button(this);
        next.setText("下一步");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        page.addView(next);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(page);
        setContentView(scroll);
    }

    private void next() {
        List<String> picked = new ArrayList<>();
        for (CheckBox box : boxes) {
            if (box.isChecked()) {
                picked.add((String) box.getTag());
            }
        }
        if (picked.isEmpty()) {
            message.setText("請至少選擇一項資料類別");
            return;
        }
        DataUploadItem item = new DataUploadItem();
        item.setsAllCtgy("N");
        item.setSub(picked);
        Bundle bundle = new Bundle();
        bundle.putString("sdkMedicalToFileProduction", new Gson().toJson(item));
        IntentUtil.intentBundleStartToActivityResult(this, DataDownloadStatementActivity.class, bundle, STATEMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == STATEMENT && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == STATEMENT && data != null && data.getStringExtra("timeoutRtnMsg") != null) {
            message.setText(data.getStringExtra("timeoutRtnMsg"));
        }
    }
}

// Stand-in for the national health-bank SDK's sign-in screen (not the real one, which signs in through the
// insurer's own service and can't be had): ID number and password, checked by the stand-in service.
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import com.calvazo.mhbsdk.utils.IntentUtil;

/**
 * Signs in (the session's token is kept in MHB), then opens PlanSelectActivity and closes. Opened
 * with IntentUtil.EXTRA_CLOSE_APP (sign-out from the SDK's screens) it signs out and closes at
 * once, so the user is back in the app.
 */
public class LoginActivity extends Activity {
    private EditText idNumber, password;
    private TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(IntentUtil.EXTRA_CLOSE_APP, false)) {
            MHB.token = "";
            setResult(RESULT_OK);
            finish();
            return;
        }
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setPadding(48, 48, 48, 48);
        TextView title = new TextView(this);
        title.setText("健康存摺登入");
        title.setTextSize(22);
        page.addView(title);
        idNumber = new EditText(this);
        idNumber.setHint("身分證號");
        page.addView(idNumber);
        password = new EditText(this);
        password.setHint("密碼");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        page.addView(password);
        message = new TextView(this);
        message.setTextColor(0xFFC62828);
        page.addView(message);
        Button signIn = new Button(this);
        signIn.setText("登入");
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        page.addView(signIn);
        Button leave = new Button(this);
        leave.setText("離開");
        leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        page.addView(leave);
        setContentView(page);
    }

    private void signIn() {
        final String id = idNumber.getText().toString().trim(), pw = password.getText().toString();
        message.setText("");
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                try {
                    answer = MHB.call("login", new JSONObject().put("apiKey", MHB.apiKey).put("idNumber", id).put("password", pw));
                } catch (IOException | JSONException e) {
                    // no answer
                }
                final JSONObject result = answer;
                MHB.main(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            message.setText("無網路可使用，請確認是否開啟");
                        } else if ("0000".equals(result.optString("rtnCode"))) {
                            MHB.token = result.optString("token");
                            startActivity(new Intent(LoginActivity.this, PlanSelectActivity.class));
                            finish();
                        } else {
                            message.setText(result.optString("rtnMsg"));
                        }
                    }
                });
            }
        }).start();
    }
}

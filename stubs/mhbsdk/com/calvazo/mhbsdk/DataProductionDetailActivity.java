// Stand-in for the national health-bank SDK's data production detail screen (not the real one, which comes
// with the insurer's service). The app's code names it only as a log tag; nothing opens it.
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Shows the request it is given (Gson JSON under "sdkMedicalToFileProduction"). */
public class DataProductionDetailActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(String.valueOf(getIntent().getStringExtra("sdkMedicalToFileProduction")));
        setContentView(text);
    }
}

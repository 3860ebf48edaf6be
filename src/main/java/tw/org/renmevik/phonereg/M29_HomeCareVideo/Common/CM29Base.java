/*
 * Base activity for the home-care video screens: it wires the shared header's back button to
 * finish and sets the module title. Subclasses must call setContentView with a layout that
 * includes inc_bar_header before calling initUI, or the header lookups fail.
 */
package tw.org.renmevik.phonereg.M29_HomeCareVideo.Common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CBaseActivity;

public class CM29Base extends CBaseActivity {

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * 初始化 UI
     */
    @Override
    protected void initUI() {

        // header 返回鍵
        final View inc_bar_header = findViewById(R.id.inc_bar_header);
        // The back button is looked up inside the included header view, not the whole layout.
        Button btnBack = (Button) inc_bar_header.findViewById(R.id.btn_header_back);
        btnBack.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //set title
        TextView txHeaderTitle  = (TextView) inc_bar_header.findViewById(R.id.txt_header_title);
        txHeaderTitle.setText(getString(R.string.m29_main_title));

    }

}

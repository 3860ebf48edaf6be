package tw.org.renmevik.phonereg.M33_ER.Common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CBaseActivity;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

/**
 * Base activity for the ER screens: the shared header's back button and title, and the hospital
 * passed in by the previous screen.
 */
public class CM33Base extends CBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //toolbar title and back button.
    @Override
    protected void initUI() {
        View vHead = findViewById(R.id.inc_bar_header);

        //定義《回上一頁》按鈕事件
        ((Button) vHead.findViewById(R.id.btn_header_back)).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                CM33Base.this.finish();
            }
        });
        //設定 title
        ((TextView) vHead.findViewById(R.id.txt_header_title)).setText(getString(R.string.m33_main_title));
    }

    //取得由前一頁以 Bundle 傳來的資料 hospitalID, hospitalName
    @Override
    protected void getBundleData() {
        Bundle bndGet = getIntent().getExtras();
        hospitalID = bndGet.getString("hospitalID");
        hospitalName = bndGet.getString("hospitalName");

        CCommonAPI.DLog("hospitalID", "" + hospitalID);
        CCommonAPI.DLog("hospitalName", "" + hospitalName);
    }
}

package tw.org.renmevik.phonereg.M25_Consent.Common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CBaseActivity;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

/**
 * Base activity for the consent screens. Subclasses get the shared header bar with its back button
 * and the module title, and the hospitalID / hospitalName extras.
 */
public class CM25Base extends CBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }//------------------------------------------------------------------------------
    //toolbar title and back button.
    @Override
    protected void initUI() {
        // The back button and title live inside the included header layout, so the layout must
        // contain inc_bar_header.
        View vHead = findViewById(R.id.inc_bar_header);

        //定義《回上一頁》按鈕事件
        ((Button)vHead.findViewById(R.id.btn_header_back)).setOnClickListener(new Button.OnClickListener() {@Override public void onClick(View v) {CM25Base.this.finish();	}	});
        //設定 title
        ((TextView)vHead.findViewById(R.id.txt_header_title)).setText(getString(R.string.m25_main_title));
    }//------------------------------------------------------------------------------
    //取得由前一頁以 Bundle 傳來的資料 hospitalID, hospitalName
    @Override
    protected void getBundleData() {
        CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
        Bundle bndGet = getIntent().getExtras();

        // Bundle.getString gives null for a missing key; subclasses read their own keys after this.
        hospitalID = bndGet.getString("hospitalID");
        hospitalName = bndGet.getString("hospitalName");

        CCommonAPI.DLog("hospitalID", ""+hospitalID);
        CCommonAPI.DLog("hospitalName", ""+hospitalName);
        CCommonAPI.DLog("--End--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
    }
}

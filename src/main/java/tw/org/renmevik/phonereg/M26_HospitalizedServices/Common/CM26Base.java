/*
 * Base activity for screens that share one header bar. initUI makes the header's back button
 * finish the current activity and sets the title to the m26_main_title string. getBundleData
 * copies two values from the launching Intent's extras into inherited fields. initFunctionTitle
 * replaces that title with the selected service's name, so
 * CM26I01_FunctionList.theFunctionSelected must be set before it runs.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices.Common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.CM26I01_FunctionList;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CBaseActivity;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM26Base extends CBaseActivity {
    @Override
    protected void onCreate(Bundle bndSavedInstance) {
        super.onCreate(bndSavedInstance);
    }//------------------------------------------------------------------------------
    //toolbar title and back button.
    @Override
    protected void initUI() {
        // findViewById returns null until a layout containing inc_bar_header has been set as the
        // content view, so this must run after the subclass sets its layout.
        View vHead = findViewById(R.id.inc_bar_header);

        //定義《回上一頁》按鈕事件
        ((Button)vHead.findViewById(R.id.btn_header_back)).setOnClickListener(new Button.OnClickListener() {@Override public void onClick(View v) {CM26Base.this.finish();	}	});
        //設定 title
        ((TextView)vHead.findViewById(R.id.txt_header_title)).setText(getString(R.string.m26_main_title));
    }//------------------------------------------------------------------------------
    //取得由前一頁以 Bundle 傳來的資料 hospitalID, hospitalName
    @Override
    protected void getBundleData() {
        // The anonymous Object subclasses are created only to get a class name and the enclosing
        // method name for the log label.
        CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
        Bundle bndGet = getIntent().getExtras();

        // Bundle.getString gives null for a missing key; the ""+ concatenation in the log lines
        // below prints such a value as "null".
        hospitalID = bndGet.getString("hospitalID");
        hospitalName = bndGet.getString("hospitalName");

        CCommonAPI.DLog("hospitalID", ""+hospitalID);
        CCommonAPI.DLog("hospitalName", ""+hospitalName);
        CCommonAPI.DLog("--End--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
    }
    //-----------------------------------------------------
    protected void initFunctionTitle() {
        // This reads service_name straight from the static selection, so calling it while
        // theFunctionSelected is null throws a NullPointerException.
        CCommonAPI.DLog("title", CM26I01_FunctionList.theFunctionSelected.service_name);
        View vHead = findViewById(R.id.inc_bar_header);
        ((TextView)vHead.findViewById(R.id.txt_header_title)).setText(CM26I01_FunctionList.theFunctionSelected.service_name);
    }
}

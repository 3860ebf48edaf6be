/*
 * Shows the personal-data collection notice in an embedded WebView and lets the user continue to
 * member registration or cancel. onCreate sets the layout, calls getBundleData and then initUI,
 * which loads the page and wires both buttons. Continuing first checks connectivity and, if
 * online, forwards the hospital ID and name to M11_I02_Member_Register. Cancelling just closes the
 * screen.
 */
package tw.org.renmevik.phonereg.M11;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CBaseActivity;
import tw.org.renmevik.phonereg.common.CCommon;

public class CM11I12_Privacy extends CBaseActivity {

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.m11i12_activity_privacy);

        getBundleData();
        initUI();
    }

    @Override
    protected void initUI() {
        super.initUI();
        // 瀏覽個資蒐集
        WebView wvWebView = findViewById(R.id.wv_m11i12_webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing the
        // links to an external browser.
        wvWebView.setWebViewClient(new WebViewClient());
        wvWebView.loadUrl(getString(R.string.urlPersonalDataCollect));

        // 下一頁
        Button btnNextPage = findViewById(R.id.btn_m11i12_nextpage);
        btnNextPage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                goRegister();
            }
        });

        // 取消
        Button btnCancel = findViewById(R.id.btn_m11i12_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void goRegister() {
        // Without a connection an Err02 dialog is shown and the screen stays open, so registration
        // is never started offline.
        if(!CCommon.haveInternet(this)){
            CCommon.showErrorMessage(this,"Err02","",new AlertDialog.Builder(this));
            return;
        }

        // Only the hospital ID and name are forwarded; both are inherited fields and are not
        // assigned in this class.
        Bundle bundle = new Bundle();
        bundle.putString("hospitalID", hospitalID);
        bundle.putString("hospitalName", hospitalName);

        Intent intent = new Intent(this,
                M11_I02_Member_Register.class);
        intent.putExtras(bundle);
        // Started without a result request, so this notice stays on the back stack under the
        // registration screen.
        startActivity(intent);
    }
}

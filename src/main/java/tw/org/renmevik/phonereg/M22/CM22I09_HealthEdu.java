/*
 * Shows the prenatal education page for the current pregnancy week. getBundleData copies the
 * caller's extras. initUI then labels the week and loads into a WebView the page address built
 * from the hospital id and the record's WEEK. getBundleData must run first, because initUI reads
 * the record it stores.
 */
package tw.org.renmevik.phonereg.M22;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import tw.org.renmevik.phonereg.M22.baseclass.CPrenatalVisitBasic;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

/**
 * Prenatal health education: the hospital's education page for the current week of pregnancy
 * (WEEK of the PrenatalBasic record CM22I01_Prenatal_Main passes), shown in a WebView.
 */
public class CM22I09_HealthEdu extends AppCompatActivity {
    private String chtno = "", brndat = "", hospitalID = "", hospitalName = "";
    private CPrenatalVisitBasic myPrenatalBasic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m22i09_layout_health_edu);

        getBundleData();
        initUI();
    }

    private void getBundleData() {
        // Assumes the extras and a PrenatalBasic record are present. initUI reads the record's
        // WEEK directly.
        Bundle bundle = getIntent().getExtras();
        chtno = bundle.getString("chtno");
        brndat = bundle.getString("brndat");
        hospitalID = bundle.getString("hospitalID");
        hospitalName = bundle.getString("hospitalName");
        myPrenatalBasic = (CPrenatalVisitBasic) bundle.getSerializable("PrenatalBasic");
    }

    private void initUI() {
        ((Button) findViewById(R.id.btn_m22i09_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String week = myPrenatalBasic.WEEK;
        ((TextView) findViewById(R.id.txt_m22i09_week)).setText(hospitalName + "　懷孕第 " + week + " 週");

        // The string resource is a format pattern that takes hospitalID first, then week.
        String url = getString(R.string.url_m22_health_edu, hospitalID, week);
        CCommonAPI.DLog("M22I09 URL", url);
        WebView webView = (WebView) findViewById(R.id.wv_m22i09_content);
        // With a plain WebViewClient, links open inside this WebView rather than being handed to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}

/*
 * Shows the About screen: the app version, five description texts and a few tappable items.
 * onCreate reads the hospital extras and sets the version from the package manager, with "unknow"
 * if it can't be read. It fills the description texts, drawing the second and fourth with faux
 * bold, and routes every click to the activity's single onClick. There the back button finishes,
 * two images open web pages through ACTION_VIEW intents, and the license item hands the license
 * text to CCommon.showErrorMessage.
 */
package tw.org.renmevik.phonereg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 版本訊息
 */
public class M00_I00_About extends Activity implements OnClickListener
{
    private	Button	btnBack;
    private String hospitalID;
    private String hospitalName;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m00_i00_about);

        // The starting intent must carry extras, because getExtras returns null otherwise and the
        // next line would throw.
        Bundle extra = this.getIntent().getExtras();
        hospitalID = extra.getString("hospital");
        hospitalName = extra.getString("hospitalName");

        // The activity itself is the click listener for the license item, both images and the back
        // button, and onClick tells them apart by view id.
        findViewById(R.id.sqlcipher_license).setOnClickListener(this);

        //顯示版本號
        TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
        ((ImageView) findViewById(R.id.img_m00i00_cidt)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.img_m00i00_seedoctor)).setOnClickListener(this);

        // getPackageInfo for the app's own package supplies versionName, and any failure falls
        // back to the literal "unknow".
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            txtVersion.setText(pi.versionName);
        }catch (Exception e) {
            txtVersion.setText("unknow");
        }

        TextView txt_m00i00_about_desc = (TextView) findViewById(R.id.txt_m00i00_about_desc);
        txt_m00i00_about_desc.setText(getResources().getString(R.string.about_desc));

        TextView txt_m00i00_about_desc_02 = (TextView) findViewById(R.id.txt_m00i00_about_desc_02);
        txt_m00i00_about_desc_02.setText(getResources().getString(R.string.about_desc_02));
        TextPaint txtPaint  = txt_m00i00_about_desc_02.getPaint();
        // Fake bold makes the paint draw thicker glyphs, so the text looks bold without a bold
        // typeface in the layout.
        txtPaint.setFakeBoldText(true);

        TextView txt_m00i00_about_desc_03 = (TextView) findViewById(R.id.txt_m00i00_about_desc_03);
        txt_m00i00_about_desc_03.setText(getResources().getString(R.string.about_desc_03));

        TextView txt_m00i00_about_desc_04 = (TextView) findViewById(R.id.txt_m00i00_about_desc_04);
        txt_m00i00_about_desc_04.setText(getResources().getString(R.string.about_desc_04));
        TextPaint txtPaint2  = txt_m00i00_about_desc_04.getPaint();
        txtPaint2.setFakeBoldText(true);

        TextView txt_m00i00_about_desc_05 = (TextView) findViewById(R.id.txt_m00i00_about_desc_05);
        txt_m00i00_about_desc_05.setText(getResources().getString(R.string.about_desc_05));

        // The back button is bound last and also goes through onClick, where it finishes the
        // activity.
        btnBack = (Button) findViewById(R.id.btn_activity_back);
        btnBack.setOnClickListener(this);
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_activity_back:
                finish();
                break;

            case R.id.img_m00i00_cidt:
                // startActivity throws ActivityNotFoundException when no app can view the link.
                // The exception is caught and its message shown in a short toast instead of
                // crashing.
                try  {
                    startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("http://www.developer.example/")));
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT)
                            .show();
                }
                break;

            case  R.id.img_m00i00_seedoctor:
                // Same pattern as the item above: a VIEW intent for a web page, with any failure
                // shown as a toast.
                try  {
                    startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("http://www.booking.example/")));
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            case R.id.sqlcipher_license:
                // The builder is created on this activity, because a dialog needs an activity
                // context, while the application context is passed to CCommon separately.
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                CCommon.showErrorMessage(
                        getApplicationContext(),
                        "ErrUser",
                        getString(R.string.SQLCipher_License),
                        dialog);

                break;
        }
    }
}

/*
 * Shows the app's about screen: it reads the hospital extras, wires clicks for a license dialog,
 * two external web pages and a back button, then fills in the app version, five description
 * paragraphs, the device ID and the stored device token. All the work happens once in onCreate;
 * the click handlers run later on the UI thread.
 */
package tw.org.renmevik.phonereg.M00;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CBaseActivity;
import tw.org.renmevik.phonereg.common.CCommon;
import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper;

public class M00_I00_About  extends CBaseActivity {

    private String hospitalID;
    private  String hospitalName;
    private Button btnBack;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m00_i00_about);
        Bundle extras = this.getIntent().getExtras();
        // The launching intent must carry extras, because getExtras returns null when it has none
        // and this line would then throw.
        this.hospitalID = extras.getString("hospital");
        this.hospitalName = extras.getString("hospitalName");
        this.findViewById(R.id.sqlcipher_license).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(M00_I00_About.this);
                // Reuses the common error-message helper to show the license text, with a builder
                // made from the activity, since an AlertDialog needs an activity window to
                // display.
                CCommon.showErrorMessage(M00_I00_About.this.getApplicationContext(), "ErrUser",
                        M00_I00_About.this.getString(R.string.SQLCipher_License), builder);
            }
        });
        TextView txtVersion = findViewById(R.id.txtVersion);
        this.findViewById(R.id.img_m00i00_cidt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws ActivityNotFoundException when no installed app can handle
                // a VIEW intent for the address; the catch turns that into a short toast instead
                // of a crash.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/"));
                    startActivity(intent);
                }catch (Exception e){
                    Toast.makeText(M00_I00_About.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        this.findViewById(R.id.img_m00i00_seedoctor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.clinic-portal.example/"));
                    startActivity(intent);
                }catch (Exception e){
                    Toast.makeText(M00_I00_About.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Looks up this app's own package info to read versionName; a NameNotFoundException or any
        // other failure leaves the placeholder text "unknow" in the version field.
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String versionName = info.versionName;
            txtVersion.setText(versionName);
        } catch (Exception e) {
            txtVersion.setText("unknow");
        }
        TextView descText = (TextView) this.findViewById(R.id.txt_m00i00_about_desc);
        descText.setText(getResources().getString(R.string.about_desc));
        TextView descText02 = (TextView) this.findViewById(R.id.txt_m00i00_about_desc_02);
        descText02.setText(getResources().getString(R.string.about_desc_02));
        // Only the second and fourth paragraphs get fake-bold paint, which sets them apart as
        // headings from the plain ones around them.
        descText02.getPaint().setFakeBoldText(true);
        TextView descText03 = (TextView) this.findViewById(R.id.txt_m00i00_about_desc_03);
        descText03.setText(getResources().getString(R.string.about_desc_03));
        TextView descText04 = (TextView) this.findViewById(R.id.txt_m00i00_about_desc_04);
        descText04.setText(getResources().getString(R.string.about_desc_04));
        descText04.getPaint().setFakeBoldText(true);
        TextView descText05 = (TextView) this.findViewById(R.id.txt_m00i00_about_desc_05);
        descText05.setText(getResources().getString(R.string.about_desc_05));
        btnBack = (Button)this.findViewById(R.id.btn_activity_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity returns to whatever screen launched it.
                M00_I00_About.this.finish();
            }
        });

        String deviceId = CCommon.getCGMHDeviceID(this);
        ((TextView) this.findViewById(R.id.txt_m00i00_device_id)).setText(deviceId);
        // The "App" name picks which shared-preferences store the device token is read from.
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(M00_I00_About.this, "App");
        String myToken = helper.getDeviceToken();
        ((TextView) this.findViewById(R.id.txt_m00i00_device_token)).setText(myToken);
    }
}

/*
 * Wires the shared header of screens built on this activity: its back button calls finish() and
 * its title shows the default m32 title string.
 */
package tw.org.renmevik.phonereg.M32_Prescription.Common;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CBaseActivity;

public class CM32Base extends CBaseActivity {
    @Override
    protected void initUI() {
        // The content view must already contain inc_bar_header, so this must run after
        // setContentView.
        View viewHeader = findViewById(R.id.inc_bar_header);

        Button btnBack = (Button) viewHeader.findViewById(R.id.btn_header_back);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView txtTitle = (TextView) viewHeader.findViewById(R.id.txt_header_title);
        txtTitle.setText(getString(R.string.m32_title_default));
    }
}

/*
 * Gives activities of this group a common header: the toolbar's back button finishes the activity
 * and its title is set from a string resource.
 */
package tw.org.renmevik.phonereg.M30_ExamStatus.Common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CBaseActivity;

public class CM30Base extends CBaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initUI()
    {
        // The active layout must include this toolbar with both child ids, or these lookups return
        // null and the calls below fail.
        Toolbar header = findViewById(R.id.inc_bar_header);

        Button btnBack = header.findViewById(R.id.btn_header_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvTitle = header.findViewById(R.id.txt_header_title);
        tvTitle.setText(getString(R.string.m30_main_title));
    }
}

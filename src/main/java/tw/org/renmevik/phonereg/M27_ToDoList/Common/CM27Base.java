/*
 * Base screen for the to-do list module. On top of the shared activity setup, it wires the
 * included header bar so its back button closes the screen and its title shows the module's main
 * title string.
 */
package tw.org.renmevik.phonereg.M27_ToDoList.Common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CBaseActivity;

public class CM27Base extends CBaseActivity {
	ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initUI(){
		// Both header views are looked up inside this included bar, so a layout without it fails
		// here.
		View v = findViewById(R.id.inc_bar_header);
		Button backButton = (Button) v.findViewById(R.id.btn_header_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleTV = (TextView) v.findViewById(R.id.txt_header_title);
		titleTV.setText(getString(R.string.m27_main_title));
	}
}

package tw.org.renmevik.phonereg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows a notice text passed in the extra "Message" (clinic notices from the schedule and
 * call-number services, or the default notice). Back closes the screen.
 */
public class M00_I03_Notices extends Activity implements View.OnClickListener {
	private Button btnBack;
	private TextView txtMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m00_i03_notices);

		btnBack = (Button) findViewById(R.id.btn_m00i03_back);
		btnBack.setOnClickListener(this);

		String strMessage = "";
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null && bundle.getString("Message") != null) {
			strMessage = bundle.getString("Message");
		}

		txtMessage = (TextView) findViewById(R.id.txt_m00i03_message);
		// An empty notice shows the "no notice" text instead of a blank page.
		if (strMessage.trim().equals("")) {
			txtMessage.setText(getString(R.string.m00i03_no_notice));
		} else {
			txtMessage.setText(strMessage);
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_m00i03_back) {
			finish();
		}
	}
}

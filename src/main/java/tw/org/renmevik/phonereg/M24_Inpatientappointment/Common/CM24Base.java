/*
 * Base activity for the inpatient appointment screens. It holds the hospital name and ID, which
 * subclasses fill in, and shared dialog fields. Its setTitleBack wires the title-bar back button
 * to close the activity, but only when the current layout has that button.
 */
package tw.org.renmevik.phonereg.M24_Inpatientappointment.Common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CBaseActivity;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM24Base extends CBaseActivity{

	protected String hospitalName;
	protected String hospitalID;

	protected ProgressDialog myDialog;
	protected AlertDialog mAlertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	protected void setTitleBack()
	{
		// Layouts without the back button return null here, so the call does nothing for them.
		if(findViewById(R.id.btn_base_title_back)!=null)
		{
			CCommonAPI.DLog("BACK", "HASBTN");
			((Button)findViewById(R.id.btn_base_title_back)).setOnClickListener(new Button.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CCommonAPI.DLog("BACK", "BACK");
					finish();
				}
			});
		}
	}
}

/*
 * Lets the user edit a family member's payment account, stored as one string whose first three
 * characters are the bank code and the rest the account number. onCreate splits the incoming
 * UserInfo account: the bank button shows the code plus the bank name, and the number field shows
 * the rest. The bank button opens ActivitySearchingBank, and the entry chosen there replaces the
 * button text. Confirm checks both fields, rejoins code and number, and returns them with the bank
 * name as the activity result.
 */
package tw.org.renmevik.phonereg.myfamily.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.myfamily.model.UserInfo;
import tw.org.renmevik.phonereg.util.view.AppCompatActivityParent;

public class ActivityEditingAccount extends AppCompatActivityParent {

	private String display_id;
	private UserInfo userInfo;
	private Button selectionBank;
	private TextView tv_id;
	private EditText account;
	private Button confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_editing_accoount);
		super.setHeaderBar(R.string.pay_account, left, R.string.back, null, 0);
		final Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras holding a UserInfo under USER_INFO.
		userInfo = (UserInfo) bundle.getParcelable("USER_INFO");
		selectionBank = (Button) findViewById(R.id.bank_id);
		tv_id = (TextView) findViewById(R.id.user_id);
		account = (EditText) findViewById(R.id.account);
		confirm = (Button) findViewById(R.id.ok);
		selectionBank.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ActivityEditingAccount.this,
						ActivitySearchingBank.class);
				startActivityForResult(intent, 0);
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkBankAndAccountHadData()) {
					return;
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Example: button text "012X" and number "1234567" give ACCOUNT "0121234567" and,
				// through getBankName, NAME "X".
				bundle.putString("ACCOUNT",getBankId(selectionBank.getText().toString())+account.getText().toString());
				bundle.putString("NAME", getBankName());
				intent.putExtras(bundle);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		tv_id.setText(userInfo.getId());
		// A stored account "0121234567" shows "1234567" here, and "012" followed by the bank name
		// on the button.
		account.setText(cutBankId(userInfo.getAccount()));
		selectionBank.setText(getBankId(userInfo.getAccount())+userInfo.getBankName());
	}

	private View.OnClickListener left = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	
	/**
	 * Drops the three-character bank code; null, shorter input, or exactly three characters all
	 * give "".
	 */
	private String cutBankId(String acc) {
		if (acc != null && acc.length() >= 3) {
			return acc.substring(3, acc.length());
		}
		return "";
	}

	
	/**
	 * The bank is checked before the account, so only the first missing field is reported.
	 */
	private boolean checkBankAndAccountHadData() {
		if ("".equals(selectionBank.getText().toString())) {
			showAlert(R.string.label_bank);
			return false;
		} else if ("".equals(account.getText().toString())) {
			showAlert(R.string.pay_account);
			return false;
		}
		return true;
	}

	/**
	 * The message is the label resource of the missing field; the title is fixed.
	 */
	private void showAlert(int pay_account) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(R.string.YouHaveFieleNeed);
		alert.setMessage(pay_account);
		alert.setPositiveButton(android.R.string.ok, null);
		alert.create();
		alert.show();
	}
	
	/**
	 * Returns at most the first three characters, so "01" comes back whole; null or empty gives
	 * "".
	 */
	private String getBankId(String acc) {
		if ("".equals(acc) || acc == null) {
			return "";
		}
		
		return acc.substring(0, Math.min(3, acc.length()));
	}
	
	/**
	 * Strips the three-character code from the button text to leave the bank name.
	 */
	private String getBankName() {
		String name = selectionBank.getText().toString();
		if ("".equals(name)) {
			return "";
		} else {
			return name.substring(3, name.length());
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only one sub-activity is started from here, so the request code is not checked.
		if (RESULT_OK == resultCode) {
			selectionBank.setText(data.getExtras().getString(ActivitySearchingBank.BANK_ID));
		}
	}

}

/*
 * Shows a searchable list of banks from the bank_id string array and returns the one the user
 * taps. Typing filters the list through ArrayAdapter's built-in filter. A tap returns the entry's
 * full text under BANK_ID with RESULT_OK. ActivityEditingAccount puts that text on its bank button
 * and treats its first three characters as the bank code.
 */
package tw.org.renmevik.phonereg.myfamily.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.util.view.ActivityFinishHeader;

public class ActivitySearchingBank extends ActivityFinishHeader {

	public static final String BANK_ID = "BANK_ID";
	private ListView lv;
	private EditText inputSearch;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_searching_bank);
		setHeadBar(R.string.label_bank, null, 0);
		String[] listContent = getResources().getStringArray(R.array.bank_id);
		lv = (ListView) findViewById(R.id.list_view);
		inputSearch = (EditText) findViewById(R.id.search);
		adapter = new ArrayAdapter<String>(this,R.layout.list_items, R.id.txtListItem, listContent);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// getItemAtPosition reads from the filtered list, so the position maps to the
				// entry actually shown.
				bundle.putString(BANK_ID, lv.getItemAtPosition(position).toString());
				intent.putExtras(bundle);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		inputSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				// The adapter filters asynchronously and refreshes the list when it finishes.
				adapter.getFilter().filter(cs);  
			}
			
			// Required by TextWatcher; only the text change itself needs handling.
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});
		
	}

}

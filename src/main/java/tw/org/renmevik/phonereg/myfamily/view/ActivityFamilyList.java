/*
 * Lists the family members stored in the local SQLCipher database and opens each one for viewing
 * or editing. onCreate opens the database and runs one query over the Family table. The resulting
 * cursor is kept in a field that both the adapter and the row-click handler reposition on demand,
 * so it is the only copy of the data. Tapping a row copies its columns into a UserInfo and starts
 * ActivityUserInfo, and the header button starts that screen with no member. When a child returns
 * the need_refresh result code, the query is rerun and the list redrawn; the cursor is closed in
 * onDestroy.
 */
package tw.org.renmevik.phonereg.myfamily.view;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._WebService.Common.CWSAPIUsage;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.common.CConst;
import tw.org.renmevik.phonereg.myfamily.model.UserInfo;
import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;
import tw.org.renmevik.phonereg.util.model.TableHelper;
import tw.org.renmevik.phonereg.util.view.ActivityMenuHeader;

public class ActivityFamilyList extends ActivityMenuHeader {
	
	private final String strSQL = "SELECT * FROM Family";
	private MyAdapter adapter;
	private SQLiteDatabase db = null;
	/**
	 * Replaced rather than reused when the data changes, so no holder should keep a reference to
	 * an old cursor.
	 */
	private Cursor c;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		CCommonAPI.DLog("--Start--", new Object(){}.getClass().getName() + "." + new Object(){}.getClass().getEnclosingMethod().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_family_list);
		super.setHeadBar(R.string.my_family_title, addUser, R.string.add_user);
		db = DataBaseHelper.getUser(this);
		c = db.rawQuery(strSQL,null);
		adapter = new MyAdapter(this);
		// Records use of this feature; the launching intent must carry extras, and its hospital
		// value is passed along.
		CWSAPIUsage.doAPIUsage(this, "我的親友", "", "", this.getIntent().getExtras().getString("hospital"));
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The list position equals the cursor row because the adapter maps row n to
				// position n and this list has no header views.
				c.moveToPosition(position);
				TableHelper helper = new TableHelper(c);
				UserInfo info = new UserInfo(helper.getColumnValue(FamilyTableColumn.NAME.getName()),
		        		 helper.getColumnValue(FamilyTableColumn.ID.getName()),
		        		 helper.getColumnValue(FamilyTableColumn.PATIENT_NUMBER.getName()),
		        		 helper.getColumnValue(FamilyTableColumn.IDTYPE.getName()),
		        		 helper.getColumnValue(FamilyTableColumn.BIRTHDAY.getName()),
		        		 helper.getColumnValue(FamilyTableColumn.ACCOUNT.getName()),
		        		 helper.getColumnValue(FamilyTableColumn.ROW_ID.getName()),
		        		 helper.getColumnValue(FamilyTableColumn.BANK_NAME.getName()),
						 helper.getColumnValue(FamilyTableColumn.PUSH.getName()));
		        
		        Intent intent = new Intent(ActivityFamilyList.this, ActivityUserInfo.class);
		        intent.putExtra("USER_INFO", info);
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A view id serves as the result code, so ActivityUserInfo has to finish with that same
		// value to trigger a reload.
		if (R.id.need_refresh == resultCode) {
			// The old cursor is closed before the new query replaces it, and notifyDataSetChanged
			// comes last so that getCount and getView read the new cursor.
			c.close();
			c = db.rawQuery(strSQL,null);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onDestroy() {
		if (c != null) {
			c.close();
		}
		super.onDestroy();
	}
	 
	private View.OnClickListener addUser = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ActivityFamilyList.this, ActivityUserInfo.class);
			startActivityForResult(intent, 0);
		}
	};
	 
	/**
	 * Caches a row's two text views so recycled rows skip findViewById.
	 */
	public final class ViewHolder{  
	        TextView txtFamilyName;
			TextView txtFamilyPushOpened;
		}
	 
	private class MyAdapter extends BaseAdapter {     
	 
		    private LayoutInflater mInflater;
		    public MyAdapter(Context context){
		        this.mInflater = LayoutInflater.from(context); 
		    } 
		 
		    @Override
		    public int getCount() { 	        
		        // The row count comes straight from the cursor, so it changes only when the cursor
		        // is replaced.
		        return c.getCount();
		    } 
		 	 
		    @Override
		    public Object getItem(int position) { 
		        // Row data is read from the cursor in getView, so no item object or stable id is
		        // provided.
		        return null;
		    } 
		 
		    @Override
		    public long getItemId(int position) { 
		        return 0;
		    }
		 
		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) { 
		        ViewHolder holder;
		        // A row is inflated only when the list has none to recycle; otherwise the holder
		        // stored in its tag is reused.
		        if(convertView == null) 
		        {  
		        	convertView = mInflater.inflate(R.layout.layout_family_list_row, null);
		        	holder = new ViewHolder(); 
		            holder.txtFamilyName = (TextView)convertView.findViewById(R.id.txt_family_name);
					holder.txtFamilyPushOpened = (TextView)convertView.findViewById(R.id.txt_family_push_open);
		            convertView.setTag(holder);  
		        } else  
		        {  
		            holder = (ViewHolder)convertView.getTag();  
		        } 
		 
		        c.moveToPosition(position);
		        TableHelper helper = new TableHelper(c);
		        holder.txtFamilyName.setText(helper.getColumnValue(FamilyTableColumn.NAME.getName()));

				// Only the exact value "Y" shows the push indicator; any other value hides it and
				// frees its space.
				if (helper.getColumnValue(FamilyTableColumn.PUSH.getName()).equals("Y")) {
					holder.txtFamilyPushOpened.setVisibility(View.VISIBLE);
				} else {
					holder.txtFamilyPushOpened.setVisibility(View.GONE);
				}
		 
		        return convertView;  
		    } 
	}

	@Override
	public String getFunction() {
		// Identifies this screen as the family entry in the app menu.
		return CConst.Menu.MY_FAMIL.toString();
	}
}

/*
 * Shows the selected user's health-record categories as a tappable list and opens the detail
 * screen for the category picked. onCreate loads the layout, reads the user from the launching
 * intent, sets up the ListView with an adapter, then fills the toolbar. A row tap passes its
 * position to goFunctions, which sends the same user plus that row's type ID and title to
 * CM100I04_DataList. The adapter's rows and the click positions both index aFunctions, so the
 * table's order decides what each row shows and opens.
 */
package tw.org.renmevik.phonereg.M100;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import tw.org.renmevik.phonereg.M100.HMBBaseClass.CHMB_Users;
import tw.org.renmevik.phonereg.M100.HMBCommon.CHMBBase;
import tw.org.renmevik.phonereg.R;

public class CM100I03_Functions extends CHMBBase
{
	private CHMB_Users myUser = null;
	private ListView lvFunctions = null;
	
	//陣列一: ClassName
	//陣列二: MenuName
	//陣列三: Param ID
	final String[][] aFunctions = {{".M101.CM100I04_DataList", "西醫門診資料", "1"},
								   {".M101.CM100I04_DataList", "住院資料", "2"},
								   {".M101.CM100I04_DataList", "牙醫門診資料", "3"},
								   {".M101.CM100I04_DataList", "過敏資料", "4"},
								   {".M101.CM100I04_DataList", "器捐或安寧緩和醫療意願", "5"},
								   {".M101.CM100I04_DataList", "預防接種資料", "6"},
								   {".M101.CM100I04_DataList", "檢驗（查）結果資料", "7"},
								   {".M101.CM100I04_DataList", "影像或病理檢驗（查）報告資料", "8"},
								   {".M101.CM100I04_DataList", "中醫門診資料", "9"},
								   {".M101.CM100I04_DataList", "成人預防保健結果資料", "10"},
								   {".M101.CM100I04_DataList", "癌症篩檢結果資料", "11"}
								   };
	
	/************************************************************************************/
	//帶上方的 ToolBar
	private void initToolBar()
	{
		TextView txtTitle = (TextView) findViewById(R.id.txt_hmb_title);
		// Reads myUser, so getBundleData must have run first; onCreate calls initToolBar last for
		// that reason.
		txtTitle.setText(this.myUser.HBUR_USER_ID);

		//返回按鈕
		Button btn_back = (Button) findViewById(R.id.btn_hmb_back);
		btn_back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();//返回
			}
		});
	}
	
	/************************************************************************************/
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.hmb_a_m100i03_functions);
        
        // The user must be loaded before initToolBar reads its ID and before any row tap forwards
        // it.
        this.getBundleData();
        
        this.initUI();
  
        initToolBar();
    }
    
    //接收其他 Activity 送過來的物件(CHMB_Users)
    private void getBundleData()
    {
    	Bundle bundle = this.getIntent().getExtras();
    	// The caller must put a CHMB_Users under "UserSelected"; if the intent carries no extras,
    	// bundle is null and this line throws.
    	this.myUser = (CHMB_Users)bundle.getSerializable("UserSelected");
    	
    	Log.d("CHMB_Users", this.myUser.HBUR_USER_ID);
    }
    
    //初始化 UI
    private void initUI()
    {
    	this.lvFunctions = (ListView) this.findViewById(R.id.lv_m100i03_functions);
    	this.lvFunctions.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    	{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{	
				// position is a row index into aFunctions, for example the third row gives
				// position 2.
				CM100I03_Functions.this.goFunctions(position);
			}
		});
    	
    	MyAdapter mAdapter = new MyAdapter(this);
    	this.lvFunctions.setAdapter(mAdapter);
    }
    
    //轉到對應的 Activity
	private void goFunctions(int i) 
	{
			Bundle bundle = new Bundle();
			bundle.putSerializable("UserSelected", this.myUser);
			// Position 2 sends type "3" and title "牙醫門診資料"; the next screen receives both under
			// these keys.
			bundle.putString("type", this.aFunctions[i][2]);
			bundle.putString("the_title", this.aFunctions[i][1]);
			
			Intent intent = new Intent(this, CM100I04_DataList.class);
			intent.putExtras(bundle);
			this.startActivity(intent);
	}
    
	//ListView
	/************************************************************************************/
	private class MyAdapter extends BaseAdapter 
	{
		private LayoutInflater mInflater;
		
		public MyAdapter(Context context) 
		{
			mInflater = LayoutInflater.from(context);
		}//MyAdapter
		
		@Override
		public int getCount() 
		{
			// One row per table entry, so the list shows 11 rows.
			return aFunctions.length;
		}//getCount
		
		@Override
		public Object getItem(int position) 
		{
			return null;
		}//getItem
		
		@Override
		public long getItemId(int position) {
			return 0;
		}//getItemId
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A new row view is inflated only when none is recycled; its holder is cached with
			// setTag so later reuse skips findViewById.
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.hmb_li_m100i03_hmb_functions, null);
				holder = new ViewHolder();
				holder.txtFunctionsName = (TextView) convertView.findViewById(R.id.txt_li_m100i03_item_functions);
				convertView.setTag(holder);
			}else
			{
				holder = (ViewHolder) convertView.getTag();
			}//if
			
			// Always resets the text, since a recycled view still shows the title of the row it
			// held before.
			holder.txtFunctionsName.setText(aFunctions[position][1]);
			return convertView;
		}//getView
	}//MyAdapter
	
	//ListView→Item
	public final class ViewHolder 
	{
		TextView txtFunctionsName;
	}//ViewHolder
    
}//CM100I03_Functions

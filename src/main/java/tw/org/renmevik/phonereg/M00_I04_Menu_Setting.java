/*
 * Lets the user pick the order of the active menu entries and saves that order. getData reads the
 * active Menu rows from the hospital database into myMenuItemList, all unnumbered, and MyAdapter
 * draws that array. Taps on the list hand out or take back sequence numbers, and iSeq tracks the
 * highest number given so far. saveData replaces every row of the Menu table in the user database
 * with one row per entry, then closes the screen. The click handler, the save path and the row
 * views all share the array and iSeq, so a new adapter is set whenever the array changes.
 */
package tw.org.renmevik.phonereg;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import net.sqlcipher.database.SQLiteDatabase;

import tw.org.renmevik.phonereg.dataclass.CMenuItem;
import tw.org.renmevik.phonereg.dataclass.MyDB;
import tw.org.renmevik.phonereg.dataclass.MyKey;

public class M00_I04_Menu_Setting extends Activity implements View.OnClickListener  {
	
	private Button btnSave, btnBack;
	private MyAdapter mAdapter;
	private ListView lv;
    /**
     * Backing array for the list. An entry's MenuSeq is an empty string when it has no number,
     * otherwise the decimal text of its chosen position.
     */
    public CMenuItem[] myMenuItemList;
    private SQLiteDatabase db;
	private SQLiteDatabase db_pd;
	/**
	 * Highest sequence number handed out so far; it starts at 0 so the first tapped entry gets 1.
	 */
	private int iSeq;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.m00_i04_menu_setting);
		
		// Both databases come from one MyDB instance opened with the MyKey key: the menu catalogue
		// is read from hospitalDB and the chosen order is written to userDB.
		MyKey key=MyKey.getInstance(this);
		MyDB myDB=MyDB.getInstance(key.key, M00_I04_Menu_Setting.this);
		db=myDB.hospitalDB;
		db_pd=myDB.userDB;
		
		lv= (ListView)findViewById(R.id.lst_m00i04_menu_setting);
		
		btnSave=(Button)findViewById(R.id.btn_m00i04_save);
		btnBack=(Button)findViewById(R.id.btn_m00i04_back);
		
		btnSave.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		
		iSeq=0;
		
		// lv must be looked up before this call, since getData sets the adapter on it.
		getData();
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Setting a new adapter below resets the scroll, so the first visible row is kept
				// here and restored with setSelection.
				int index = lv.getFirstVisiblePosition() ;
		
				// An unnumbered entry gets the next number; with iSeq at 2 it becomes "3". Only
				// the entry holding the current highest number can be cleared, so numbers stay
				// contiguous from 1 to iSeq. Taps on any other numbered entry do nothing.
				if(myMenuItemList[position].MenuSeq.equals("")) {
					
					iSeq++;
					
					CMenuItem myItem=new CMenuItem();
					myItem.MenuID=myMenuItemList[position].MenuID;
					myItem.MenuName=myMenuItemList[position].MenuName;
					myItem.MenuSeq=Integer.toString(iSeq);
					myMenuItemList[position]=myItem;
					
					mAdapter=new MyAdapter(M00_I04_Menu_Setting.this);
					lv.setAdapter(mAdapter);
					
					lv.setSelection(index) ;
				}
				else if(myMenuItemList[position].MenuSeq.equals(Integer.toString(iSeq))) {	
					
					iSeq--;
					
					CMenuItem myItem=new CMenuItem();
					myItem.MenuID=myMenuItemList[position].MenuID;
					myItem.MenuName=myMenuItemList[position].MenuName;
					myItem.MenuSeq="";
					myMenuItemList[position]=myItem;
					
					mAdapter=new MyAdapter(M00_I04_Menu_Setting.this);
					lv.setAdapter(mAdapter);
					
					lv.setSelection(index) ;
				}
				
			}
		});
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			
			case R.id.btn_m00i04_save: {

				saveData();
				
				break;
			}

			case R.id.btn_m00i04_back: {
				
				finish();
				break;
			}				
		}
	}
    /**
     * The table is emptied first, so the saved rows are exactly the current list. A failed delete
     * or insert is shown in a toast and the loop carries on. Unnumbered entries are numbered after
     * iSeq in list order. For example, with entries A, B, C, tapping C and then A gives C=1 and
     * A=2, and saving stores B as 3.
     */
    public void saveData() {
   
		try {
			
			String sql = "DELETE FROM Menu";

			db_pd.execSQL(sql);
		} 
		catch (Exception e) {
		
			Toast.makeText(M00_I04_Menu_Setting.this, "1\n"+e.toString(), Toast.LENGTH_LONG).show();
		}
		
    	for(int i=0;i<myMenuItemList.length;i++) {
    		
				String sql ="Insert into Menu ( " 
							+ "MenuID,seq"           
						    + ") values (?,?) ";
				String seq;
				if(myMenuItemList[i].MenuSeq.equals("")){
				
					iSeq++;
					seq = Integer.toString(iSeq);
				}
				else{
					seq = myMenuItemList[i].MenuSeq;
				}

				try {
					
					db_pd.execSQL(sql, new Object[] { myMenuItemList[i].MenuID, seq });
				} catch (Exception e) {
					
					Toast.makeText(this, "2\n"+e.toString(), Toast.LENGTH_LONG).show();
				}		
    		
    	}
		
		// Reset because the loop above advanced iSeq for each unnumbered entry.
		iSeq=0;
		
		Toast.makeText(M00_I04_Menu_Setting.this, getResources().getString(R.string.SaveFinish), Toast.LENGTH_LONG).show();
    	finish();
			
    }
 /**
  * Starts from an empty array, so the adapter counts zero rows when the query returns nothing. If
  * rawQuery throws, the method returns before any adapter is set. Rows come in DefaultSeq order
  * and all start with an empty MenuSeq, so a previously saved order is not shown.
  */
 public void getData() {
    	
    	myMenuItemList=new CMenuItem[0];
    	int i=0;
    	Cursor myCursor;
        
        try{
        	String sql="select * from Menu Where active='Y' order by DefaultSeq ";
             
    		myCursor = db.rawQuery(sql, null);  
       }
        catch(Exception e) {

        	Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        	return;
        }
        
    	if(myCursor !=null){
    	    //start the query
    	    if(myCursor.moveToFirst()){
    	    	
    	    	myMenuItemList=new CMenuItem[myCursor.getCount()];
    	    	
    	    	// Reads exactly getCount rows, moving the cursor once per entry.
    	    	while(i<myCursor.getCount()){
    	           
    	    		CMenuItem myItem=new CMenuItem();
    	    		myItem.MenuID=myCursor.getString(myCursor.getColumnIndex("MenuID"));
    	    		myItem.MenuName=myCursor.getString(myCursor.getColumnIndex("MenuName"));
    	    		myItem.MenuSeq="";
    				
    				myMenuItemList[i]=myItem;
    	    		myCursor.moveToNext();
    	    		i++;
    	    	}
    	    	
    	    	myCursor.close();
    	    	
    	    }
    	}
    	
    	mAdapter=new MyAdapter(M00_I04_Menu_Setting.this);
    	lv.setAdapter(mAdapter);
    }
/**
 * Reads the activity's myMenuItemList directly, so getCount and getView always reflect the current
 * array.
 */
public class MyAdapter extends BaseAdapter { 
		
	  private LayoutInflater mInflater;
	   
	  public MyAdapter(Context context) { 
	   
		  mInflater = LayoutInflater.from(context); 
	  } 
	  
	  public int getCount() { 
		  
	   return myMenuItemList.length; 
	  } 
	  
	  public Object getItem(int position) { 
	   
		  return null; 
	  } 
	  
	  public long getItemId(int position) { 
	   
		  return 0; 
	  } 
	  
	  /**
	   * Rows are recycled: each inflated row looks up its child views once and keeps them in a
	   * ViewHolder tag. The icon is picked by comparing MenuID with fixed ids, and the number
	   * column shows MenuSeq, which is blank when the entry is unnumbered.
	   */
	  public View getView(int position, View convertView, ViewGroup parent) { 
	    
		  ViewHolder holder; 
	    
		  // A ViewHolder keeps references to children views to avoid unneccessary calls to findViewById() on each row. 
		  //如果这个视图是空的 
		  if (convertView == null) { 
	        
			  convertView = mInflater.inflate(R.layout.m00_i04_menu_setting_item, null); 
			  
			  holder = new ViewHolder(); 
			  holder.txtMenu=(TextView)convertView.findViewById(R.id.txt_m00i04_menu_name);
			  holder.imgMenu=(ImageView)convertView.findViewById(R.id.img_m00i04_menu_pic);
			  holder.txtSeq=(TextView)convertView.findViewById(R.id.txt_m00i04_menu_seq);
			  convertView.setTag(holder); 
	       
		  } else { 
	    	  
			  // Get the ViewHolder back to get fast access to the TextView and the ImageView. 
			  holder = (ViewHolder)convertView.getTag(); 
		    
		  } 
	    
		  // Bind the data efficiently with the holder. 
		  holder.txtMenu.setText(myMenuItemList[position].MenuName);
		  holder.txtSeq.setText(myMenuItemList[position].MenuSeq);
		  
		  if(myMenuItemList[position].MenuID.equals("info"))
		    holder.imgMenu.setImageResource(R.drawable.img_menu_info);
		  
		  if(myMenuItemList[position].MenuID.equals("intro"))
			holder.imgMenu.setImageResource(R.drawable.img_menu_info); 
		  
		  if(myMenuItemList[position].MenuID.equals("traffic"))
			holder.imgMenu.setImageResource(R.drawable.img_menu_traffic); 
		  
		  myMenuItemList[position].MenuID.equals("news");
		  
		  if(myMenuItemList[position].MenuID.equals("reg"))
			holder.imgMenu.setImageResource(R.drawable.img_menu_reg); 
		  
		  if(myMenuItemList[position].MenuID.equals("reg_query"))
			holder.imgMenu.setImageResource(R.drawable.img_menu_reg_query); 
		  
		  if(myMenuItemList[position].MenuID.equals("reg_record"))
			holder.imgMenu.setImageResource(R.drawable.img_menu_reg_record); 					
		  
		  if(myMenuItemList[position].MenuID.equals("call_seq"))
			holder.imgMenu.setImageResource(R.drawable.img_menu_call_seq); 					
						
		  if(myMenuItemList[position].MenuID.equals("norification"))
			holder.imgMenu.setImageResource(R.drawable.img_menu_notification); 	
		  
		  if(myMenuItemList[position].MenuID.equals("system"))
			holder.imgMenu.setImageResource(R.drawable.img_menu_system); 
		  
		  if(myMenuItemList[position].MenuID.equals("about"))
			holder.imgMenu.setImageResource(R.drawable.img_menu_about); 		  
	    
		  return convertView; 
	  } 
	 } 
	   
	 public final class ViewHolder{ 
	  
		 TextView txtMenu;
		 ImageView imgMenu;
		 TextView txtSeq;
	 } 
	
}

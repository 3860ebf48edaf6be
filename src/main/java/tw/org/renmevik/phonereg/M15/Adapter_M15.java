/*
 * Turns the Info list of a CWSIT01 result into ListView rows, one row per entry, each row made of
 * six title/value lines. Two parallel arrays drive it: entry i of mappingTable_info names a public
 * field of the entry class, and entry i of mappingTable_info_res is the string resource used as
 * that line's title. getView reads each value by reflection with exact name matches, so renaming a
 * field or its JSON key breaks the display without any compile error.
 */
package tw.org.renmevik.phonereg.M15;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import tw.org.renmevik.phonereg.M15.BaseClass.CWSIT01;
import tw.org.renmevik.phonereg.M15.BaseClass.CWSIT01_Info;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

/**
 * <PRE>
 *      DESC       :mappingTable的first要與API return的field名稱要一致
 * </PRE>
 */
public class Adapter_M15 extends BaseAdapter  {
	private LayoutInflater    myInflater;					    //取得介面方法
	private Context mContext;
	private List<CWSIT01_Info> info;							//自定義List
	private CWSIT01 mData;  //Web Service 所回傳的資料

	/**
	 * Must keep the same length and order as mappingTable_info_res; the view loop is bounded by
	 * that array, so a shorter table here throws ArrayIndexOutOfBoundsException outside any catch.
	 */
	private String[] mappingTable_info  //mapping的值
			= {"SHF",
			"RGSDPTCNM",
			"DRCNM",
			"OPDVSSQNO",
			"VSSITE",
			"VSNO"
	};

	private int[]    mappingTable_info_res =
			{R.string.CheckIn_ListItem_Reg_01, //"時段",
					R.string.CheckIn_ListItem_Reg_02, //"科別",
					R.string.CheckIn_ListItem_Reg_03, //"醫師",
					R.string.CheckIn_ListItem_Reg_04, //"看診號碼",
					R.string.CheckIn_ListItem_Reg_05, //"地點",
					R.string.CheckIn_ListItem_Reg_06  //"序號"
			};

	public Adapter_M15(Context context, CWSIT01 _data) {
		super();
    	this.myInflater = LayoutInflater.from(context);
    	
    	this.mData = _data;
    	mContext = context;
    	
    	// A null result leaves info null, and getCount then reports zero rows.
    	if (_data != null)
    		info = mData.Info;

	}

	@Override
	public int getCount() {
		if (info != null)
			return info.size();
		else
			return 0;
	}
	@Override
	public Object getItem(int position) {
	    // Rows are not looked up through getItem; getView reads info directly by position.
	    return null;
	}
	@Override
	public long getItemId(int position) {
	    return 0;
	}
	
	public final class ViewHolder{
		TextView tv_title;
		TextView tv_content;
		/**
		 * Index i holds the line for mappingTable_info[i]; the lines are created once when the row
		 * is first inflated and reused when the row is recycled.
		 */
		List<LinearLayout> layout_item = new ArrayList<LinearLayout>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {			
			convertView = myInflater.inflate(R.layout.layout_empty, null);//把layout_empty的內容顯示到convertView
			
			holder = new ViewHolder();

  			for (int i =0; i < mappingTable_info_res.length; i++) {
  				View itemView = myInflater.inflate(R.layout.item_reg_list, null);
  				holder.layout_item.add((LinearLayout) itemView.findViewById(R.id.layout_item));
  				//convertView.addView 只能使用在layout_empty版面
  				if (convertView instanceof LinearLayout)
  					((LinearLayout) convertView).addView(itemView);
  			}
  			convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();

        }
  		//設定layout_item
  		for (int i =0; i < mappingTable_info_res.length; i++) {
  			// For each of the six keys, all public fields of the entry are scanned, and the field
  			// whose name matches fills line i.
  			Field[] fields = info.get(position).getClass().getFields();
  			for (Field f : fields) {
  				String strKey = f.getName();
  				
  				if (mappingTable_info[i].equals(strKey) ) {
	  				TextView tv_title = (TextView) holder.layout_item.get(i).findViewById(R.id.tv_title);
  		        	tv_title.setText(mContext.getString(mappingTable_info_res[i]));  //SHF
	
	  				TextView tv_content = (TextView) holder.layout_item.get(i).findViewById(R.id.tv_content);
	  			
	  				//取出對應的Value值
	    		    Field fieldName;
	    		    
	    		    String cValue = "";
	    		    try {
							// getDeclaredField finds only fields declared on the entry's own
							// class, and the cast fails for a non-String field; either failure is
							// printed, and that line's content is not set.
							fieldName = info.get(position).getClass().getDeclaredField(strKey);
							fieldName.setAccessible(true);
							cValue = (String) fieldName.get(info.get(position));

	  		    			//設定layout_item
	    		    		tv_content.setText(cValue);  //設定內容 setText 需要的值為 CharSequence (String是實現這個介面的類別) 
	    		    		CCommonAPI.DLog("","");
	    		    			    	  			    			
	    			} catch (NoSuchFieldException e) {
	    				e.printStackTrace();
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    			}
  				} //end if
	    		CCommonAPI.DLog("s", strKey);
	    	  }//end for
  			}//end for
    		convertView.setBackgroundResource(R.drawable.white_panel);
		return convertView;
	}
}

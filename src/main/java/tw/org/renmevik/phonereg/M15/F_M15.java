/*
 * Fragment that shows one check-in result as a list built by Adapter_M15, with the result's
 * InfoTitle as a header when it is non-empty. The data comes from its arguments when newInstance
 * was called with GoCheckInDetail true, and otherwise from the hosting activity's CustomListener
 * callback. onAttach runs before onCreateView, so mListener is set before bindView reads it.
 */
package tw.org.renmevik.phonereg.M15;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import tw.org.renmevik.phonereg.M15.BaseClass.CWSIT01;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.util.CustomListener;
import tw.org.renmevik.phonereg.util.view.BaseFragment;

public class F_M15 extends BaseFragment {
	private ListView listView;
	public static String P_Data = "P_Data";
	private CustomListener mListener;  //自定義interface
	
    public static F_M15 newInstance(Parcelable data, boolean GoCheckInDetail) {
    	//傳遞 CWSIT01的值
  	    Bundle bdl = new Bundle();
        if (data != null) {
            bdl.putParcelable(P_Data, data);
        }
        // Always stored so bindView can pick its data source; when this is true but data is null,
        // P_Data is absent and bindView fails on the null result.
        bdl.putBoolean(M15_I01_Activity.GoCheckInDetail, GoCheckInDetail);
  	    
    	F_M15 fragment = new F_M15();
  	    fragment.setArguments(bdl);  	    
        return fragment;
    }
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_list, container, false);
		
		// Any failure in bindView, such as a null result or a host without CustomListener, is only
		// printed; the inflated layout is still returned, without an adapter.
		try {
			bindView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return view;
	}
	
	//綁定元件
    private void bindView(View view) throws Exception{
        listView  = (ListView)view.findViewById(R.id.list);
		if (listView == null) return;
		
		CWSIT01 mData;
		//判斷是否透過查詢進來的 
		if (getArguments().getBoolean(M15_I01_Activity.GoCheckInDetail)) { 
			mData = (CWSIT01) getArguments().getParcelable(P_Data); 			
		} else {
			mData = (CWSIT01)mListener.onCallBackListener(null);}
    	
    	    //有 InfoTitle 時以 Header 顯示
    	    if (mData.InfoTitle != null
		    	&& !mData.InfoTitle.equals("")) {
    	    	// The header is added before setAdapter, the order ListView required on older
    	    	// Android versions.
    	    	View headerView =  LayoutInflater.from(getActivity()).inflate(R.layout.layout_list_header, null, false);
    	    	TextView list_header = (TextView) headerView.findViewById(R.id.list_header);
    	    	if (list_header != null) { 
	    	    	list_header.setText(mData.InfoTitle);
    	    		listView.addHeaderView(headerView);
    	    	}
    	    }
  	    
    	listView.setAdapter(new Adapter_M15(getActivity(), mData));
  	  
    }
    
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Hides the host's bottom layout; if the activity has not bound it yet, setLayoutBottom
		// keeps the choice for later.
		if (activity instanceof M15_I01_Activity) {
			try {
				((M15_I01_Activity) activity).setLayoutBottom(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (activity instanceof CustomListener) {
			mListener = (CustomListener)activity;
		} else {
			CCommonAPI.DLog("tag","must implemenet CustomListener");
		}
	}

}

/*
 * Runs a one-time setup wizard in a ViewPager of four prebuilt page views. The user must tick the
 * agreement checkbox on the first page, pick a hospital from a list on the third, and press finish
 * on the fourth. The pager, a row of dot images and onClick share the page index: dots and the
 * next buttons move the pager, and onPageSelected moves the marked dot. A tap on a list row stores
 * the chosen hospital_id in sHospitalID. saveData requires that id before it writes it and the
 * auto-save flag to the USERDATA preferences and starts the main menu activity.
 */
package tw.org.renmevik.phonereg.M00;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import tw.org.renmevik.phonereg.M999_MainMenu.CM999I01_MainMenu;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;
import tw.org.renmevik.phonereg.dataclass.Common.CHospitals;

public class M00_I01_FirstTimeRun extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Hospital list adapter; it reads theHospitals, so getHospitalInfo must run before the list is
	 * first drawn.
	 */
	public MyAdapter mAdapter;
	/**
	 * Row index that MyAdapter.getView highlights; -1 matches no row, so nothing is highlighted
	 * until the first tap.
	 */
	private int mItemIndex = -1;
	public ListView lstHospital;
	/**
	 * Chosen hospital_id; an empty string means no choice yet, and saveData then refuses to
	 * finish.
	 */
	private String sHospitalID;
	public String[] HospitalNameList;
	public String[] HospitalIDList;
	
	private ViewPager myPager;
	private List<View> mListViews;
	/**
	 * Page whose dot is currently disabled; setCurDot keeps it in step with the pager.
	 */
	private int currentIndex;
	private ToggleButton btnAutoSave;
	private Switch swAutoSave;
	private Button btnSave;
	/**
	 * One dot per page, indexed like mListViews.
	 */
	private ImageView[] dots;
	private MyPagerAdapter myAdapter;
	
	/**
	 * Hospitals shown in the list; a row position indexes straight into this list.
	 */
	private ArrayList<CHospitals> theHospitals;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.m00_i01_first_time_run); 
		
		// Must come before the list adapter is set, because MyAdapter.getCount reads theHospitals.
		getHospitalInfo();
		
		// Pages: privacy agreement, description, hospital list, finish
		LayoutInflater inflater = getLayoutInflater();
		View p4_01 = inflater.inflate(R.layout.m00_i01_first_time_run_description, null);
		View p4_02 = inflater.inflate(R.layout.m00_i01_first_time_run_page, null);
		View p4_03 = inflater.inflate(R.layout.m00_i01_first_time_run_01, null);
		View p4_04 = inflater.inflate(R.layout.m00_i01_first_time_run_02, null);
		mListViews = new ArrayList<View>();
        mListViews.add(p4_01);
        mListViews.add(p4_02);
        mListViews.add(p4_03);
        mListViews.add(p4_04);
        // The pager adapter hands out these views in list order, so the setCurrentItem calls below
        // use 0 for the agreement page, 1 for the description, 2 for the list and 3 for the finish
        // page.
        myAdapter = new MyPagerAdapter();
        myPager = (ViewPager)findViewById(R.id.p_m00i01_guidepage);        
        myPager.setAdapter(myAdapter);
        myPager.setOnPageChangeListener(this);
        
        // Controls of the last page: btnSave ends the wizard through onClick and saveData, and the
        // switch is read when saving.
        btnAutoSave = (ToggleButton)p4_04.findViewById(R.id.btn_m00i01_autosave);
        swAutoSave = (Switch)p4_04.findViewById(R.id.sw_m00i01_autosave);
        btnSave = (Button)p4_04.findViewById(R.id.btn_m00i01_finish);
        btnSave.setOnClickListener(this);
        
       ((TextView)p4_02.findViewById(R.id.txt_m00i01_desc)).setText(Html.fromHtml(getResources().getString(R.string.first_desc)));
       ((TextView)p4_02.findViewById(R.id.txt_m00i01_desc_title)).setText(getResources().getString(R.string.first_desc_title));
       ((Button)p4_02.findViewById(R.id.btn_m00i01_nextpage)).setOnClickListener(this);
       ((Button)p4_01.findViewById(R.id.btn_m00i01_cancel)).setOnClickListener(new View.OnClickListener(){
    	   @Override
   		public void onClick(View v) {
    		   // Closes the activity and removes its task, leaving setup unfinished.
    		   finishAndRemoveTask();
    	   }
       });
		WebView mWebView;
		mWebView = (WebView)p4_01.findViewById(R.id.wv_m00i01_webview);
		
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// JavaScript is enabled for the agreement page loaded below, and a plain WebViewClient
		// keeps link navigation inside this WebView instead of handing it to a browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getString(R.string.urlPersonalDataCollect));

		Button btnNext; 
		btnNext = (Button)p4_01.findViewById(R.id.btn_m00i01_nextpage_v4);
		btnNext.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Moves from the agreement page to the description page.
				myPager.setCurrentItem(1);
			}
		});
		
		// Moving on and finishing are only allowed after agreeing
		CheckBox checkBox;
		checkBox = (CheckBox)p4_01.findViewById(R.id.chk_m00i01_i_agree);
		checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Both buttons follow the checkbox, so unticking it blocks moving on and finishing
				// again.
				btnNext.setEnabled(isChecked);
				btnSave.setEnabled(isChecked);
				
			}			
		});
       
        sHospitalID="";
        HospitalIDList = null;
        HospitalNameList = null;
        HospitalIDList = getResources().getStringArray(R.array.hospital_id);
        HospitalNameList = getResources().getStringArray(R.array.hospital_name);
    	
    	lstHospital = (ListView)p4_03.findViewById(R.id.lst_m00i01_hospitalSetting);

    	mAdapter = new MyAdapter(this);  
    	lstHospital.setAdapter( mAdapter );
    	lstHospital.setOnItemClickListener(new AdapterView.OnItemClickListener(){
  
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position,
    				long id) {
    			lstHospital.getFirstVisiblePosition();
    
    			// Records the index for getView and redraws the rows so the highlight shows.
    			mAdapter.setSelectItem(position);
    			mAdapter.notifyDataSetChanged();
    			
    			// The position maps directly onto theHospitals because MyAdapter draws row n from
    			// theHospitals.get(n).
    			sHospitalID = theHospitals.get(position).hospital_id;
    			
    			 // Jumps to the finish page right after a pick.
    			 myPager.setCurrentItem(3);
    		}
    	});
    	  
        // Needs mListViews to be filled, since the dot array is sized from it.
        initDots();
	}
	
	private void gotoForm(int position){

	}
	
	private void setBtnEnable(int position)
	{
				
	}
		
	/**
	 * Serves the four prebuilt page views instead of creating new ones; each page's key object is
	 * the View itself.
	 */
	private class MyPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Detaches the page view when the pager drops it; the view stays in mListViews and
		 * instantiateItem adds it again later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		/**
		 * Adds the stored view for this position and returns that same view as the page key.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {			
			// An identity check is enough because instantiateItem returns the view itself as the
			// key.
			return view==(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
			
		}
		
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
	    // Keeps the dot row in step with swipes as well as with setCurrentItem calls, since both
	    // select a page.
	    setCurDot(position);
	}
	
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	public final class ViewHolder{
        TextView txtHospital;
        ImageView imgHospital;
    }
	
	/**
	 * Reads the saved hospitalID only to log it, then loads theHospitals through CHospitals using
	 * this activity as the context.
	 */
	private void getHospitalInfo() {
		SharedPreferences mSetting = null;

		String hospitalId;
		
		mSetting = getSharedPreferences("USERDATA", 0);
		
		hospitalId = mSetting.getString("hospitalID","");
		CCommonAPI.DLog("hospitalID", hospitalId);
		
		theHospitals = CHospitals.getHospitalsArrayListFromJsonFile(M00_I01_FirstTimeRun.this);
	}

	public class MyAdapter extends BaseAdapter { 
        private LayoutInflater mInflater;
        
    	public MyAdapter(Context context) { 
    		mInflater = LayoutInflater.from(context);
    	}
    	
		@Override 
		public int getCount() { 
			return theHospitals.size();
		}
		
		/**
		 * Only stores the index; the caller must then call notifyDataSetChanged so the rows are
		 * redrawn.
		 */
		public void setSelectItem(int itemIndex)
		{
			mItemIndex = itemIndex;
		}
		
		@Override 
		public Object getItem(int position) {
			return null; 
		}
		
		@Override 
		public long getItemId(int position) { 
			return 0; 
		}
		
		@Override 
		public View getView(int position, View convertView, ViewGroup parent) { 
			ViewHolder holder;  
			
			// A null convertView means there is no row to recycle, so a new row is inflated and
			// its holder is attached as the tag.
			if (convertView == null) {
			           
			    convertView = mInflater.inflate(R.layout.hospital_list, null);
			    holder = new ViewHolder();  
			     
			    holder.txtHospital = (TextView)convertView.findViewById(R.id.txt_hospitalID); 
			    holder.imgHospital = (ImageView)convertView.findViewById(R.id.img_hospital); 
			           
			    convertView.setTag(holder);
			   
			} else {
			  holder = (ViewHolder)convertView.getTag();
			}

			// Highlight the selected hospital
			if(position==mItemIndex)
				 convertView.setBackgroundColor(getResources().getColor(R.color.menuBackroundThis));
			 else
				 convertView.setBackgroundColor(getResources().getColor(R.color.menuBackround));
			
				// Row content comes from theHospitals at the same position, so position must be
				// below getCount.
				CHospitals hospital = theHospitals.get(position);
				holder.txtHospital.setText(hospital.hospital_name);
				
				// Looks up the drawable whose name is in hospital_image_1st; getIdentifier returns
				// 0 when no drawable has that name.
				int resId = getResources().getIdentifier(hospital.hospital_image_1st, "drawable", getPackageName());
				holder.imgHospital.setImageResource(resId);

			    return convertView; 
		}		
	}
	
	@Override
	public void onClick(View v) {
			// Finish is handled first and returns, so it never reaches the dot check below.
			if (v.getId() == R.id.btn_m00i01_finish) {
				saveData();
				return;
			}
			// The description page's next button goes to the hospital list.
			if (v.getId() == R.id.btn_m00i01_nextpage) {
				myPager.setCurrentItem(2);
			}
			// A dot's tag is the index of its page.
			if (v.getTag() instanceof Integer) {
				myPager.setCurrentItem((Integer) v.getTag());
			}
	}
	
	private void saveData() {

		// No row has been tapped yet, so an alert is shown and the wizard stays open.
		if(sHospitalID.equals("")){

			String msg = getString(R.string.PleaseSelectHospital);
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(R.string.FirstTimeRunNotFinish);
			alertDialog.setMessage(msg);
			alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {

			    }
	    	});
			alertDialog.create();
			alertDialog.show();
			
			return;
		}	
		SharedPreferences getPreference = null;
		getPreference = getSharedPreferences("USERDATA", 0);
		SharedPreferences.Editor editor = getPreference.edit();
		
		editor.putString("hospitalID", sHospitalID);
		// Stores Y or N from the switch on the finish page.
		editor.putString("regAutoSave", swAutoSave.isChecked()? "Y" : "N");
		
		// commit writes synchronously, so the values are stored before the main menu starts.
		editor.commit();
		
		Bundle bundle = new Bundle();
		bundle.putString("hospital", sHospitalID);
    	
    	// Passes the chosen id to the main menu under the key hospital, then finishes so Back does
    	// not return to the wizard.
    	Intent intent = new Intent(this, CM999I01_MainMenu.class);
		intent.putExtras(bundle);
		startActivity(intent);	
		finish();
	}

	/**
	 * Assumes the ll layout holds at least one ImageView child per page, in page order.
	 */
	private void initDots() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
 
        dots = new ImageView[mListViews.size()];
 
        for(int i = 0; i < mListViews.size(); i++) {
            dots[i] = (ImageView)ll.getChildAt(i);
            dots[i].setEnabled(true);
            dots[i].setOnClickListener(this);
            // The tag holds the page index that onClick switches to.
            dots[i].setTag(i);
        }
       
        currentIndex = 0;
        // The first page starts out current; a disabled dot marks the current page.
        dots[currentIndex].setEnabled(false);
    }
	
	private void setCurDot(int positon) {
        // Out-of-range or unchanged positions are ignored. Example: moving from page 0 to page 2
        // disables dots[2], re-enables dots[0] and sets currentIndex to 2.
        if (positon < 0 || positon > mListViews.size() - 1
                || currentIndex == positon)
            return;
      
        dots[positon].setEnabled(false);
        dots[currentIndex].setEnabled(true);
       
        currentIndex = positon;
    }
	
}

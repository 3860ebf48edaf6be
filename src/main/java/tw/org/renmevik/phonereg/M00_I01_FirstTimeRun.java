/*
 * Runs a three-page first-launch guide in a ViewPager, where the user picks a hospital and sets an
 * auto-save option before the app continues. The pages are an intro with a next button, a hospital
 * list, and a finish page holding the auto-save toggle and the finish button. A row of dot images
 * under the pager tracks the current page through onPageSelected, and tapping a dot jumps to its
 * page. Tapping a hospital row records its ID in sHospitalID, highlights the row and moves to the
 * finish page. saveData refuses to continue until sHospitalID is set, then writes USERDATA
 * preferences and starts the next activity.
 */
package tw.org.renmevik.phonereg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import tw.org.renmevik.phonereg.common.CCommon;

public class M00_I01_FirstTimeRun extends Activity implements View.OnClickListener,ViewPager.OnPageChangeListener {
	private List<View> mListViews;
	private Button btnSave;
	private ToggleButton btnAutoSave;
	private String sHospitalID;
	public  ListView lstHospital;
	public String[] HospitalIDList;
	public String[] HospitalNameList;
	public MyAdapter mAdapter;
    /**
     * Index of the highlighted hospital row, read by MyAdapter.getView; -1 matches no position, so
     * no row is highlighted until the user taps one.
     */
    private int mItemIndex = -1;

    private ViewPager myPager;
	private MyPagerAdapter myAdapter;
	
	// 引导页面 下小圆点图片
	private ImageView[] dots;
	// 记录当前选中页面
	private int currentIndex;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m00_i01_first_time_run);
 
        LayoutInflater mLi = getLayoutInflater();
        // The three views are inflated once and kept in mListViews for the activity's lifetime;
        // MyPagerAdapter adds and removes these same objects, so references taken from them below
        // stay valid.
        View view1 = mLi.inflate(R.layout.m00_i01_first_time_run_page, null);
        View view2 = mLi.inflate(R.layout.m00_i01_first_time_run_01, null);
        View view3 = mLi.inflate(R.layout.m00_i01_first_time_run_02, null);

        mListViews = new ArrayList<View>();
        mListViews.add(view1);
        mListViews.add(view2);
        mListViews.add(view3);
        myAdapter = new MyPagerAdapter();
        myPager = (ViewPager) findViewById(R.id.p_m00i01_guidepage);
        myPager.setAdapter(myAdapter);
        myPager.setOnPageChangeListener(this);
        btnAutoSave = (ToggleButton) view3.findViewById(R.id.btn_m00i01_autosave);
        btnSave=(Button) view3.findViewById(R.id.btn_m00i01_finish);
        btnSave.setOnClickListener(this);
        getResources().getStringArray(R.array.hospital_name);
        
        ((TextView)view1.findViewById(R.id.txt_m00i01_desc)).setText(Html.fromHtml(getResources().getString(R.string.first_desc)));
        ((TextView)view1.findViewById(R.id.txt_m00i01_desc_title)).setText(getResources().getString(R.string.first_desc_title));        
        ((Button)view1.findViewById(R.id.btn_m00i01_nextpage)).setOnClickListener(this);
        
        // An empty sHospitalID means no hospital has been chosen yet, and saveData tests for
        // exactly that value.
        sHospitalID="";
        HospitalIDList = null;
        HospitalNameList = null;
        // HospitalIDList and HospitalNameList are read in parallel by position, so both arrays
        // must have the same length and order.
        HospitalIDList=getResources().getStringArray(R.array.hospital_id);
		HospitalNameList=getResources().getStringArray(R.array.hospital_name);
        lstHospital=(ListView) view2.findViewById(R.id.lst_m00i01_hospitalSetting);
        		mAdapter = new MyAdapter(this);           
        lstHospital.setAdapter(mAdapter);
        lstHospital.setOnItemClickListener(
                new AdapterView.OnItemClickListener() 
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,long id)
                    {
                        // Setting the adapter again redraws every row so the new highlight shows,
                        // and setSelection(top_) restores the scroll position that the re-set
                        // would otherwise lose.
                        int top_ = lstHospital.getFirstVisiblePosition(); 
                        mAdapter.setSelectItem(position);
                        sHospitalID =HospitalIDList[position];
                        lstHospital.setAdapter(mAdapter);
                        lstHospital.setSelection(top_);
                        // Page index 2 is view3, the finish page, so choosing a hospital moves
                        // straight to the finish step.
                        myPager.setCurrentItem(2);
                    }
                });
        
        initDots();
    }
 
	private void initDots() {

		// The layout must hold at least as many ImageView children as there are pages, because
		// getChildAt(i) is cast and used without a check.
		final  LinearLayout ll = (LinearLayout) findViewById(R.id.ll);

		dots = new ImageView[mListViews.size()];

		// 循环取得小点图片
		for (int i = 0; i < mListViews.size(); i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);
			dots[i].setOnClickListener(this);
			// The page index stored as the tag is what onClick's default branch passes to
			// setCurrentItem when a dot is tapped.
			dots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
		}

		currentIndex = 0;
		dots[currentIndex].setEnabled(false);// 选中状态
	}
	/**
	 * 设置当前的引导页
	 * @param positon
	 */
	private void setCurDot(int positon){
		// Positions outside 0..size-1, or equal to the current page, are ignored. For example,
		// moving from page 0 to page 2 disables dots[2], re-enables dots[0] and sets currentIndex
		// to 2.
		if(positon <0 || positon > mListViews.size()-1 || currentIndex == positon){
			return;
		}
		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		
		currentIndex = positon;
	}
	@Override
	public void onClick(View v)
	{
		// The buttons are matched by ID first; any other view with an Integer tag is treated as a
		// dot and selects the page at that index.
		switch (v.getId()) {
		case R.id.btn_m00i01_finish:
			saveData();
			break;
		case R.id.btn_m00i01_nextpage:
			myPager.setCurrentItem(1);
			break;
		default:
			if (v.getTag() instanceof Integer) {
				myPager.setCurrentItem((Integer) v.getTag());
			}
			break;
		}
	}
	private void gotoForm(int tagerfrom)
	{
	}
	private void setBtnEnable(int tagerfrom)
	{
	}
	private void saveData()
	{
		// Without a hospital choice an alert is shown and nothing is saved; its OK button only
		// dismisses the dialog.
		if(sHospitalID.equals(""))
		{
			String str = getString(R.string.PleaseSelectHospital);
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(R.string.FirstTimeRunNotFinish);
			alertDialog.setMessage(str);
			alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
			    public void onClick(DialogInterface dialog, int which)
			    {
			    }
			});
			alertDialog.create();
			alertDialog.show();
			return;
		}
		SharedPreferences mySp;
		SharedPreferences.Editor editor;
		mySp=getSharedPreferences("USERDATA", 0);
		editor=mySp.edit();
		editor.putString("hospitalID", sHospitalID);
		editor.putString("regAutoSave", btnAutoSave.isChecked()?"Y":"N");
		// commit writes synchronously, so the next activity already sees the new hospitalID and
		// regAutoSave values.
		editor.commit();

    	Bundle bundle =new Bundle();
    	bundle.putString("hospital", sHospitalID);
		// The target activity comes from CCommon.getStartActivity. The chosen ID is also passed as
		// the "hospital" extra, and finish() removes this guide from the back stack.
		Intent mainIntent= new Intent(M00_I01_FirstTimeRun.this,
				CCommon.getStartActivity(M00_I01_FirstTimeRun.this));
		mainIntent.putExtras(bundle);
		M00_I01_FirstTimeRun.this
		.startActivity(mainIntent);

		M00_I01_FirstTimeRun.this.finish();
	}
	@Override
	public void onPageScrollStateChanged(int arg0)
	{

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
		
	}

	@Override
	public void onPageSelected(int arg0)
	{
		// Called for swipes and for programmatic setCurrentItem calls alike, which keeps the dots
		// in step with the visible page.
		setCurDot(arg0);
	}

	private class MyPagerAdapter extends PagerAdapter {
 
 
        @Override   
        public int getCount() {   
                return mListViews.size();   
        }   
 
 
        @Override   
        public Object instantiateItem(View arg0, int arg1){   
                ((ViewPager) arg0).addView(mListViews.get(arg1), 0);   
                return mListViews.get(arg1);   
        }   
 
 
        @Override   
        public void destroyItem(View arg0, int arg1, Object arg2) {   
                ((ViewPager) arg0).removeView(mListViews.get(arg1));   
        }   
 
 
        @Override   
        public void finishUpdate(View arg0) {}   
 
 
        @Override   
        public boolean isViewFromObject(View arg0, Object arg1) {   
                return arg0 == (arg1);   
        }   
 
 
        @Override   
        public void restoreState(Parcelable arg0, ClassLoader arg1) {}   
 
 
        @Override   
        public Parcelable saveState() {   
                // No pager state is saved, so restoreState receives nothing useful and does
                // nothing.
                return null;   
        }   
 
 
        @Override   
        public void startUpdate(View arg0) {}   
 
}

	public class MyAdapter extends BaseAdapter
	{
	    private LayoutInflater mInflater;
	    public MyAdapter(Context context){
	        this.mInflater = LayoutInflater.from(context);
	    }
	    @Override
	    public int getCount()
	    {
	        // The row count comes from the ID array; getItem and getItemId are not used for
	        // lookups, since the click listener reads the arrays by position directly.
	        return HospitalIDList.length;
	    }
	    @Override
	    public Object getItem(int position)
	    {
	        return null;
	    }
	    @Override
	    public long getItemId(int position)
	    {
	        return 0;
	    }

	    public void setSelectItem(int selectItem) {
	        mItemIndex = selectItem;
	    }  
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {
	        ViewHolder holder;
	        // A recycled row reuses the child views cached in its ViewHolder tag, which avoids
	        // repeated findViewById calls.
	        if(convertView == null){
	            convertView=mInflater.inflate(R.layout.hospital_list,null);
	            holder=new ViewHolder();
	            holder.txtHospital=(TextView)convertView.findViewById(R.id.txt_hospitalID);
	            holder.imgHospital=(ImageView)convertView.findViewById(R.id.img_hospital);
	            convertView.setTag(holder);    
	        }else 
	            holder=(ViewHolder)convertView.getTag();
	        
	        // The background is set on every call because a recycled row keeps the color from its
	        // previous position.
	        if(position==mItemIndex)
	        	convertView.setBackgroundColor(getResources().getColor(R.color.menuBackroundThis));
	        else
	        	convertView.setBackgroundColor(getResources().getColor(R.color.menuBackround));
	            
	        holder.txtHospital.setText(HospitalNameList[position]);
	        // Each hospital ID picks its icon drawable; for example ID "V" uses menu_hospital_g_d.
	        // An ID not listed in this chain leaves the ImageView's current image as it is.
	        if(HospitalIDList[position].equals("1"))
	        	holder.imgHospital.setImageResource(R.drawable.menu_hospital_1_d);
	        else if(HospitalIDList[position].equals("2"))
	        	holder.imgHospital.setImageResource(R.drawable.menu_hospital_2_d);
	        else if(HospitalIDList[position].equals("3"))
	        	holder.imgHospital.setImageResource(R.drawable.menu_hospital_3_d);
	        else if(HospitalIDList[position].equals("5"))
	        	holder.imgHospital.setImageResource(R.drawable.menu_hospital_5_d);
	        else if(HospitalIDList[position].equals("6"))
	        	holder.imgHospital.setImageResource(R.drawable.menu_hospital_6_d);
	        else if(HospitalIDList[position].equals("7"))
	        	holder.imgHospital.setImageResource(R.drawable.menu_hospital_7);
	        else if(HospitalIDList[position].equals("M"))
	        	holder.imgHospital.setImageResource(R.drawable.menu_hospital_m_d);
	        else if(HospitalIDList[position].equals("T"))
	        	holder.imgHospital.setImageResource(R.drawable.menu_hospital_t_d);
	        else if(HospitalIDList[position].equals("8"))
	        	holder.imgHospital.setImageResource(R.drawable.menu_hospital_8_d);
	        else if(HospitalIDList[position].equals("E"))
	        	holder.imgHospital.setImageResource(R.drawable.menu_hospital_e_d);
	        else if(HospitalIDList[position].equals("B"))
	        	holder.imgHospital.setImageResource(R.drawable.menu_hospital_b_d);
	        else if(HospitalIDList[position].equals("N"))
	        	holder.imgHospital.setImageResource(R.drawable.menu_hospital_n_d);
	        else if(HospitalIDList[position].equals("V"))
	        	holder.imgHospital.setImageResource(R.drawable.menu_hospital_g_d);
	        return convertView;
	    }
	};
	public final class ViewHolder
	{
	    TextView txtHospital;
	    ImageView  imgHospital;
	}
}

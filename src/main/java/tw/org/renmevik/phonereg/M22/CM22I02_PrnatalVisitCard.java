/*
 * Shows a patient's prenatal visit records as swipeable pages, one per record. onCreate reads
 * chart, birth date, hospital and basic record from the intent, wires Back, and starts a worker
 * thread that fetches the visit details; a Handler then either shows the error and leaves or
 * builds the ViewPager. Each page fills the rows described by CPrenatalVisitDetail.artItems,
 * resolving view IDs by name and reading field values through getObjectValue. A row with data sets
 * the static aryCanGoNext flag for its index to "Y", and tapping a clickable row opens
 * CM22I03_PrenatalVisitSingle with all records and that row index.
 */
package tw.org.renmevik.phonereg.M22;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;

import tw.org.renmevik.phonereg.M22.baseclass.CPrenatalVisitBasic;
import tw.org.renmevik.phonereg.M22.baseclass.CPrenatalVisitDetail;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM22I02_PrnatalVisitCard extends AppCompatActivity
{
    private String chtno = "";
    private String brndat = "";
    private String hospitalID = "";
    private String hospitalName = "";

    private CPrenatalVisitDetail[] myPrenatalDetail;
    private CPrenatalVisitBasic myPrenatalBasic;
    /**
     * Static, so shared by every page and instance; index is the artItems row, and with ten
     * entries artItems must have at most ten rows.
     */
    public static String[] aryCanGoNext = new String[]{"N","N","N","N","N","N","N","N","N","N"};
    private ProgressDialog myDialog;
    private AlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m22i02_latout_pernatal_visit);

        getBundleData();
        // Asynchronous; initUI runs right after so Back works while loading.
        getPrenatalDetail();
        initUI();
    }

    private void getBundleData()
    {
        // Assumes extras are present; a missing bundle throws NullPointerException.
        Bundle bundle = this.getIntent().getExtras();
        chtno = bundle.getString("chtno");
        brndat = bundle.getString("brndat");
        hospitalID = bundle.getString("hospitalID");
        hospitalName = bundle.getString("hospitalName");
        myPrenatalBasic = (CPrenatalVisitBasic) bundle.getSerializable("PrenatalBasic");
    }

    private void bindPages()
    {
        // Pages only ever set flags to "Y", so they are reset before a new adapter rebuilds them.
        Arrays.fill(aryCanGoNext, "N");
        ViewPager mViewPager = (ViewPager) findViewById(R.id.vp_m22i02_datas);
        MyPageAdapter myPageAdapter = new MyPageAdapter(CM22I02_PrnatalVisitCard.this);
        mViewPager.setAdapter(myPageAdapter);
        // Opens on the last record, e.g. index 4 when there are 5 records.
        mViewPager.setCurrentItem((myPrenatalDetail.length - 1));

        Button btnBack = (Button) findViewById(R.id.btn_m22i02_back);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    private void initUI()
    {
        Button btnBack = (Button) findViewById(R.id.btn_m22i02_back);
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    private void getPrenatalDetail()
    {
        final CPrenatalVisitDetail myWebServices = new CPrenatalVisitDetail();

        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), getString(R.string.loading));
        loadingDialog.show();

        // Created on the UI thread, so handleMessage runs there and may touch views.
        final Handler handler = new Handler()
        {
            public void handleMessage(Message message)
            {
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;

                // On error the details field is not used and pages are never bound.
                if (!myWebServices.strErrorID.equals(""))
                {
                    CCommonAPI.showMessageDlgAndBack(CM22I02_PrnatalVisitCard.this, "", myWebServices.strErrMsg);
                    return;
                }
                bindPages();
            }
        };

        new Thread()
        {
            public void run()
            {
                myPrenatalDetail = myWebServices.getWSPrenatalVisitDetail(chtno, brndat, hospitalID);
                // Posted after the assignment, so the handler reads the filled array.
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    private void goM22I03(int item)
    {
        // Rows whose flag is not "Y" show a no-data dialog instead of navigating.
        if (CM22I02_PrnatalVisitCard.aryCanGoNext[item] != "Y")
        {
            CCommonAPI.showMessageDlg(CM22I02_PrnatalVisitCard.this, "", "無資料");
            return;
        }

        Bundle bund = new Bundle();
        bund.putString("chtno", chtno);
        bund.putString("brndat", brndat);
        bund.putString("hospitalID", hospitalID);
        bund.putString("hospitalName", hospitalName);
        bund.putSerializable("PrenatalBasic", myPrenatalBasic);
        bund.putInt("item", item);
        CCommonAPI.DLog("M22I02 item", String.valueOf(item));
        // The whole array plus the row index goes along, so the next screen picks the data itself.
        bund.putSerializable("PrenatalDetail", myPrenatalDetail);

        Intent intent = new Intent();
        intent.putExtras(bund);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, CM22I03_PrenatalVisitSingle.class);
        // start new activity
        startActivity(intent);
    }

    private class MyPageAdapter extends PagerAdapter
    {
        private Context mContext;

        public MyPageAdapter(Context aContext)
        {
            mContext = aContext;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.m22i02_page_pernatal_visit, null);
            // Page position maps straight to the record index.
            final CPrenatalVisitDetail data = myPrenatalDetail[position];

            CCommonAPI.DLog("length", String.valueOf(CPrenatalVisitDetail.artItems.length));

            TextView txtDoDat = (TextView) view.findViewById(R.id.txt_m22i02_dodat);
            txtDoDat.setText(data.DODAT);

            for(int i=0; i<CPrenatalVisitDetail.artItems.length; i++)
            {
                CCommonAPI.DLog("TAG", "[" + String.valueOf(i) + "]");

                // Column 1 holds the title view's ID name, column 2 the value view's, column 0 the
                // row layout's; an unknown name gives ID 0 and findViewById returns null.
                TextView txtTitle = (TextView)view.findViewById(
                                getResources().getIdentifier(
                                CPrenatalVisitDetail.artItems[i][1], "id", getPackageName()));

                txtTitle.setText(CPrenatalVisitDetail.artItems[i][3]);

                TextView txtItem = (TextView)view.findViewById(
                        getResources().getIdentifier(
                                CPrenatalVisitDetail.artItems[i][2], "id", getPackageName()));

                try
                {
                    // Column 4 names the field to read; IllegalAccessException leaves the row's
                    // value unset and its flag unchanged.
                    String data_item = CPrenatalVisitDetail.getObjectValue(data, CPrenatalVisitDetail.artItems[i][4]);

                    // The literal text "null" is shown as empty.
                    if(data_item.equals("null"))
                        data_item = "";

                    if(!data_item.equals(""))
                    {
                        // Column 6 is an optional suffix, e.g. value 120 with suffix X shows 120X.
                        if(!CPrenatalVisitDetail.artItems[i][6].equals(""))
                            data_item += CPrenatalVisitDetail.artItems[i][6];

                        // ViewPager also builds neighbouring pages, so a page not on screen can
                        // set this flag.
                        CM22I02_PrnatalVisitCard.aryCanGoNext[i] = "Y";
                    }

                    txtItem.setText(data_item);
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }

                LinearLayout layout_item = (LinearLayout) view.findViewById(
                        getResources().getIdentifier(
                                CPrenatalVisitDetail.artItems[i][0], "id", getPackageName()));

                // Only rows with column 7 set to "Y" get a click listener.
                if(CPrenatalVisitDetail.artItems[i][7].equals("Y"))
                {
                    final int a_i = i;
                    layout_item.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            CCommonAPI.DLog("Click", String.valueOf(a_i));
                            goM22I03(a_i);
                        }
                    });
                }
            }

            ((ViewPager) container).addView(view, 0);
            // The returned view is the page key that isViewFromObject compares by identity.
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public int getCount()
        {
            // One page per record returned by the service.
            return myPrenatalDetail.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }
    }
}

/*
 * Lists the drugs of one saved prescription bag grouped by dose time, with each group titled by a
 * clock time taken from the patient's meal and sleep settings. getData reads the bag's drugs from
 * the SQLite database and sorts them into up to seven lists by the letters in TIME and the value
 * of PEMLAFMLID. It keeps only the non-empty lists, adding each one to myDrugsObj and its heading
 * to myTimeList in the same order. ParentLevel draws myTimeList as group rows and myDrugsObj as
 * child rows, so the two lists must stay index-aligned. Tapping a drug opens its URL in a browser.
 */
package tw.org.renmevik.phonereg.M23_DrugAlert;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import tw.org.renmevik.phonereg.M11.M11_GlobalVar;
import tw.org.renmevik.phonereg.M23_DrugAlert.Common.CM23Base;
import tw.org.renmevik.phonereg.M23_DrugAlert.Common.CPatSetting;
import tw.org.renmevik.phonereg.M23_DrugAlert.dataclass.CM23Drugs;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM23I05_DrugAlertDrugs extends CM23Base {

    private String hospitalID = "";
    private String hospitalName = "";
    private String OPDNO = "";
    CPatSetting myPatSetting;
    /**
     * Set at construction from the logged-in member; getData queries with this value, while
     * myPatSetting comes from the copy read separately in onCreate.
     */
    private String idNumber = M11_GlobalVar.getInstance().memberInfo.IdentifyNumber.toUpperCase();
    /**
     * Group i on screen shows the drugs in myDrugsObj.get(i) under the heading myTimeList.get(i).
     */
    private ArrayList<ArrayList<CM23Drugs>> myDrugsObj;
    private ArrayList<String> myTimeList;
    private ArrayList<CM23Drugs> myDrugsSource, myDrugs_BP, myDrugs_LP, myDrugs_DP, myDrugs_BA, myDrugs_LA, myDrugs_DA, myDrugs_S;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m23i05_activity_bag_drugs);

        // 病患個人資料
        String idnumber = M11_GlobalVar.getInstance().memberInfo.IdentifyNumber.toUpperCase();
        myPatSetting = CPatSetting.getPtSetting(idnumber);
        CCommonAPI.DLog("myPatSetting", myPatSetting.IDNUMBER);
        getBundleData();//intent過來的資料
        initUI();
        // Runs after getBundleData because the database query needs OPDNO.
        getData();
    }

    private void initUI() {
        Button myBtnNext = (Button) findViewById(R.id.btn_m23i05_back);
        myBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getData() {
        // 藥
        myDrugsSource = CM23Drugs.getDB_BagsDrugs(idNumber, OPDNO, CM23I01_Main.mSQLite);
        CCommonAPI.DLog("Drugs#", String.valueOf(myDrugsSource.size()));
        myDrugs_BP = new ArrayList<CM23Drugs>(); myDrugs_BA = new ArrayList<CM23Drugs>();
        myDrugs_LP = new ArrayList<CM23Drugs>(); myDrugs_LA = new ArrayList<CM23Drugs>();
        myDrugs_DP = new ArrayList<CM23Drugs>(); myDrugs_DA = new ArrayList<CM23Drugs>();
        myDrugs_S = new ArrayList<CM23Drugs>();
        // A drug can land in several lists: TIME "BD" with PEMLAFMLID "A" puts it in both
        // myDrugs_BA and myDrugs_DA.
        for (int i = 0; i < myDrugsSource.size(); i++) {
            CM23Drugs myDrug = myDrugsSource.get(i);
            CCommonAPI.DLog("TIME", myDrug.TIME);
            CCommonAPI.DLog("PEMLAFMLID", myDrug.PEMLAFMLID);
            //依照時間(早/中/晚/睡前)分組
            if(myDrug.TIME.indexOf("B") >= 0) {
                    //依照時間(飯前/飯後)分組
                if (myDrug.PEMLAFMLID.equals("P")) {
                    myDrugs_BP.add(myDrug);
                } else
                if (myDrug.PEMLAFMLID.equals("A")) {
                    myDrugs_BA.add(myDrug);
                }
            }
            // Same split as the B slot: a PEMLAFMLID other than P or A leaves the drug out of this
            // slot, whereas the S slot below ignores PEMLAFMLID.
            if(myDrug.TIME.indexOf("L") >= 0) {
                if (myDrug.PEMLAFMLID.equals("P")) {
                    myDrugs_LP.add(myDrug);
                } else if (myDrug.PEMLAFMLID.equals("A")) {
                    myDrugs_LA.add(myDrug);
                }
            }
            if(myDrug.TIME.indexOf("D") >= 0) {
                if (myDrug.PEMLAFMLID.equals("P")) {
                    myDrugs_DP.add(myDrug);
                } else if (myDrug.PEMLAFMLID.equals("A")) {
                    myDrugs_DA.add(myDrug);
                }
            }
            // Sleep-time drugs go into one list with no P/A split.
            if(myDrug.TIME.indexOf("S") >= 0) {
                myDrugs_S.add(myDrug);
            }
        }
        CCommonAPI.DLog("myDrugs_BP", String.valueOf(myDrugs_BP.size()));
        CCommonAPI.DLog("myDrugs_BA", String.valueOf(myDrugs_BA.size()));
        CCommonAPI.DLog("myDrugs_LP", String.valueOf(myDrugs_LP.size()));
        CCommonAPI.DLog("myDrugs_LA", String.valueOf(myDrugs_LA.size()));
        CCommonAPI.DLog("myDrugs_DP", String.valueOf(myDrugs_DP.size()));
        CCommonAPI.DLog("myDrugs_DA", String.valueOf(myDrugs_DA.size()));
        CCommonAPI.DLog("myDrugs_S", String.valueOf(myDrugs_S.size()));

        // Groups come in a fixed order: breakfast, lunch, dinner, then sleep, and within each meal
        // the A list comes before the P list.
        myTimeList = new ArrayList<String>();
        myDrugsObj = new ArrayList<ArrayList<CM23Drugs>>();
        String myTime;
        //時段“分組”的資料
        if(myDrugs_BA.size()>0) {
            myTime = myPatSetting.TIME_BREAKFASE;
            // A lists are headed one hour before the set meal time and P lists one hour after; a
            // TIME_BREAKFASE of "0800" gives the headings "07:00" and "09:00".
            myTimeList.add(addMin2HHmmm(myTime, -60));
            myDrugsObj.add(myDrugs_BA);
        }
        if(myDrugs_BP.size()>0) {
            myTime = myPatSetting.TIME_BREAKFASE;
            myTimeList.add(addMin2HHmmm(myTime, 60));
            myDrugsObj.add(myDrugs_BP);
        }
        if(myDrugs_LA.size()>0) {
            myTime = myPatSetting.TIME_LUNCH;
            myTimeList.add(addMin2HHmmm(myTime, -60));
            myDrugsObj.add(myDrugs_LA);
        }
        if(myDrugs_LP.size()>0) {
            myTime = myPatSetting.TIME_LUNCH;
            myTimeList.add(addMin2HHmmm(myTime, 60));
            myDrugsObj.add(myDrugs_LP);
        }
        if(myDrugs_DA.size()>0) {
            myTime = myPatSetting.TIME_DINNER;
            myTimeList.add(addMin2HHmmm(myTime, -60));
            myDrugsObj.add(myDrugs_DA);
        }
        if(myDrugs_DP.size()>0) {
            myTime = myPatSetting.TIME_DINNER;
            myTimeList.add(addMin2HHmmm(myTime, 60));
            myDrugsObj.add(myDrugs_DP);
        }
        if(myDrugs_S.size()>0) {
            myTime = myPatSetting.TIME_SLEEP;
            // Sleep drugs are headed 30 minutes before the set sleep time, so "2200" gives
            // "21:30".
            myTimeList.add(addMin2HHmmm(myTime, -30));
            myDrugsObj.add(myDrugs_S);
        }
        CCommonAPI.DLog("myTimeList#", String.valueOf(myTimeList.size()));
        for (int i = 0; i < myTimeList.size(); i++)
            CCommonAPI.DLog("myTimeList", myTimeList.get(i));

        ExpandableListView lstView = (ExpandableListView) findViewById(R.id.lst_m23i05);
        // Built only after both lists are complete; the adapter holds myTimeList itself but reads
        // the drug rows from the activity's myDrugsObj.
        ParentLevel parentLevel = new ParentLevel(myTimeList);
        lstView.setAdapter(parentLevel);
        //ExpandableListView of all expand
        for (int i = 0; i < parentLevel.getGroupCount(); i++)
            lstView.expandGroup(i);
        // Every group was expanded just above, so all drugs are visible without tapping a heading.
        lstView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view,
                                        int groupPosition, int childPosition, long id) {
                // groupPosition and childPosition index straight into myDrugsObj, matching how
                // ParentLevel builds its rows.
                CM23Drugs myDrug = myDrugsObj.get(groupPosition).get(childPosition);
                CCommonAPI.DLog("URL", myDrug.URL);
                String url =myDrug.URL;
                try{
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    // First tries an explicit browser launcher component; if that app is missing,
                    // startActivity throws ActivityNotFoundException and the catch falls back to a
                    // plain ACTION_VIEW that any browser can handle.
                    intent.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                }
                catch(ActivityNotFoundException e){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });

    }

    /**
     * Parses HHmm, shifts the time by min minutes and formats it as HH:mm; only the clock part is
     * kept, so "0030" with -60 wraps to "23:30". Input that fails to parse returns an empty
     * string.
     */
    private String addMin2HHmmm(String HHmm, int min) {
        SimpleDateFormat inFormat = new SimpleDateFormat("HHmm");
        Date date;
        try {
            date = inFormat.parse(HHmm);
            SimpleDateFormat outFormat = new SimpleDateFormat("HH:mm");
            Calendar cl = Calendar.getInstance();
            cl.setTime(date);//將解析出來的時間設入cl
            cl.add(Calendar.MINUTE, min);//加上分鐘數
            return outFormat.format(cl.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 設定自己的ParentLevel Adapter
     *
     */
    public class ParentLevel extends BaseExpandableListAdapter {
        /**
         * Holds the headings only; child counts and child rows come from the activity's
         * myDrugsObj, which must hold one list per heading.
         */
        ArrayList<String> mArrayList;

        public ParentLevel(ArrayList<String> mArrayList) {
            this.mArrayList = mArrayList;
        }

        public ParentLevel() {
            super();
        }

        /*
         * Returns the child position
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        /*
         * Use the index value of the child component findViewById
         */
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // Each call inflates a fresh row and does not reuse convertView.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.m23i05_row_child, null);
            TextView txt_child_dgnm = (TextView) view.findViewById(R.id.txt_m23i05_child_dgnm);
            TextView txt_child_frqdsgunname = (TextView) view.findViewById(R.id.txt_m23i05_child_frqdsgunname);
            txt_child_dgnm.setText(myDrugsObj.get(groupPosition).get(childPosition).DGNM);
            txt_child_frqdsgunname.setText(myDrugsObj.get(groupPosition).get(childPosition).FRQDSGUNNAME);
            return view;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public int getGroupCount() {
            return mArrayList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return myDrugsObj.get(groupPosition).size();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.m23i05_row_group, null);
            TextView txtGroup = (TextView) view.findViewById(R.id.txt_m23i05_group_name);
            txtGroup.setText(mArrayList.get(groupPosition));
            return view;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Group and child ids are their positions, so hasStableIds below relies on positions
            // not changing while the adapter is shown.
            return groupPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }
    /*
     * Customize component
     */
    public class CustExpListview extends ExpandableListView {
        int intGroupid;
        int intGroupPosition;
        int intChildPosition;

        public CustExpListview(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Measures width and height under AT_MOST caps of these fixed pixel values, whatever
            // size the parent offers.
            int expandSpec = MeasureSpec.makeMeasureSpec(
                    960, MeasureSpec.AT_MOST);
            int expandSpec2 = MeasureSpec.makeMeasureSpec(
                    600, MeasureSpec.AT_MOST);
            super.onMeasure(expandSpec, expandSpec2);
        }
    }
    private void getBundleData() {
        CCommonAPI.DLog("--Start--", new Object() {
        }.getClass().getName() + "."
                + new Object() {
        }.getClass().getEnclosingMethod().getName());
        final Bundle bundle = getIntent().getExtras();
        hospitalID = bundle.getString("hospitalID");
        hospitalName = bundle.getString("hospitalName");
        // OPDNO selects which bag getData loads; the bag list screen sets it from the tapped row.
        OPDNO = bundle.getString("OPDNO");
        CCommonAPI.DLog("--End--", new Object() {
        }.getClass().getName() + "."
                + new Object() {
        }.getClass().getEnclosingMethod().getName());
    }
}

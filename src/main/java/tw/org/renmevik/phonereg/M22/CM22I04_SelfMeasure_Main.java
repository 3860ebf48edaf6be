/*
 * Shows the latest and the previous reading of four self-measurement types in an expandable list,
 * and opens the single-measure screen for a tapped row. After reading the extras, onCreate starts
 * a chain of four web-service calls for S06, S07, S17 and S18, which fill mySelfMeasure slots 0 to
 * 3. Each call runs on its own worker thread and is started from the main-thread handler of the
 * call before it. Only after the S18 result arrives does bindDatas reduce each slot to one summary
 * row in mySelfMeasureMain. The adapter shows that summary in two groups: group 0 with the first
 * record of each slot, group 1 with the second.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import tw.org.renmevik.phonereg.M22.baseclass.CPrenatalVisitBasic;
import tw.org.renmevik.phonereg.M22.baseclass.CPrenatalVisitSelectSelfMeasure;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM22I04_SelfMeasure_Main extends AppCompatActivity {
    private String chtno = "";
    private String brndat = "";
    private String hospitalID = "";
    private String hospitalName = "";
    private CPrenatalVisitBasic myPrenatalBasic;
    private CPrenatalVisitSelectSelfMeasure[] mySelfMeasureS06;
    private CPrenatalVisitSelectSelfMeasure[] mySelfMeasureS07;
    private CPrenatalVisitSelectSelfMeasure[] mySelfMeasureS17;
    private CPrenatalVisitSelectSelfMeasure[] mySelfMeasureMain;
    /**
     * Per-type results indexed 0 to 3 in the order S06, S07, S17, S18. bindDatas pairs slot i with
     * aryMeasureType row i when the slot is empty, so both follow the same order.
     */
    private CPrenatalVisitSelectSelfMeasure[][] mySelfMeasure;
    private int iItem = -1;
    /**
     * Shared by every step of the fetch chain; each step replaces it with a new dialog, and that
     * step's handler dismisses it.
     */
    private ProgressDialog myDialog;
    private ExpandableListView eplvData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m22i04_layout_self_measure_main);

        getBundleData();

        initUI();

        // Allocated before the first request, because the worker thread stores its result straight
        // into a slot.
        mySelfMeasure = new CPrenatalVisitSelectSelfMeasure[4][];
        getSelfMeasure("S06");
    }

    private void initUI() {
        eplvData = ((ExpandableListView) findViewById(R.id.eplv_m22i04_datas));
        eplvData.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                                             @Override
                                             public boolean onChildClick(ExpandableListView arg0, View arg1,
                                                                         int groupPosition, int childPosition, long id) {
                                                 // Both branches pass only the child row, so a tapped
                                                 // row opens the same type in either group. Returning
                                                 // false leaves the default click handling in place.
                                                 if (groupPosition == 0) {
                                                     goM22I05(childPosition);
                                                 } else {
                                                     goM22I05(childPosition);
                                                 }
                                                 return false;
                                             }
                                         }
        );

        eplvData.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true marks the tap as handled, so tapping a group header neither
                // collapses nor expands it, and both groups stay open after loadExpListData.
                return true;
            }
        });

        ((Button) findViewById(R.id.btn_m22i04_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CM22I04_SelfMeasure_Main.this.finish();
            }
        });

    }

    /**
     * Reads the patient and hospital extras, and the extras bundle must be present. No item index
     * or detail array is read here.
     */
    private void getBundleData() {
        final Bundle extras = getIntent().getExtras();
        chtno = extras.getString("chtno");
        brndat = extras.getString("brndat");
        hospitalID = extras.getString("hospitalID");
        hospitalName = extras.getString("hospitalName");
        myPrenatalBasic = ((CPrenatalVisitBasic) extras.getSerializable("PrenatalBasic"));
    }

    /**
     * Opens the single-measure screen with the patient and hospital extras plus kind, the child
     * row index 0 to 3, which follows the same type order as mySelfMeasure.
     * FLAG_ACTIVITY_CLEAR_TOP makes an instance of that screen already in the task come forward,
     * with the activities above it closed, instead of a new one being stacked.
     */
    private void goM22I05(int kind) {
        Bundle bundle = new Bundle();
        bundle.putString("chtno", chtno);
        bundle.putString("brndat", brndat);
        bundle.putString("hospitalID", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        bundle.putInt("kind", kind);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.setClass(this, CM22I05_SelfMeasure_Single.class);

        startActivity(intent);
    }

    /**
     * Fetches one measure type. A progress dialog is shown, and a worker thread calls the web
     * service and stores the array in the slot matching itid. The worker then posts an empty
     * message, so the handler runs on the thread that created it. That is the main thread, because
     * every call comes from onCreate or from handleMessage.
     */
    private void getSelfMeasure(final String itid) {
        final CPrenatalVisitSelectSelfMeasure myWebServices = new CPrenatalVisitSelectSelfMeasure();
        myDialog = ProgressDialog.show(CM22I04_SelfMeasure_Main.this, "", getString(R.string.loading), true);
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // A non-empty error id shows the service message and ends the chain here, so later
                // types are not fetched, bindDatas never runs and the list gets no adapter.
                if (!myWebServices.strErrorID.equals("")) {
                    CCommonAPI.showMessageDlg(CM22I04_SelfMeasure_Main.this, "", myWebServices.strErrMsg);
                    myDialog.dismiss();
                    return;
                }
                myDialog.dismiss();

                // Load the measure types one after another, then show them
                if (itid == "S06") {
                    // Each step starts the next only after its own result has arrived, so requests
                    // never overlap and bindDatas runs only once all four slots have been written.
                    getSelfMeasure("S07");
                } else if (itid == "S07") {
                    getSelfMeasure("S17");
                } else if (itid == "S17") {
                    getSelfMeasure("S18");
                } else if (itid == "S18") {
                    bindDatas();
                }

            }
        };
        Thread thread = new Thread() {
            public void run() {

                // The slot is chosen by itid; an itid outside the four codes stores nothing but
                // still posts the message.
                if (itid == "S06") {
                    mySelfMeasure[0] = myWebServices.getWSPrenatalVisitSelectSelfMeasure(chtno, brndat, hospitalID, itid);
                } else if (itid == "S07") {
                    mySelfMeasure[1] = myWebServices.getWSPrenatalVisitSelectSelfMeasure(chtno, brndat, hospitalID, itid);
                } else if (itid == "S17") {
                    mySelfMeasure[2] = myWebServices.getWSPrenatalVisitSelectSelfMeasure(chtno, brndat, hospitalID, itid);
                } else if (itid == "S18") {
                    mySelfMeasure[3] = myWebServices.getWSPrenatalVisitSelectSelfMeasure(chtno, brndat, hospitalID, itid);
                }

                handler.sendEmptyMessage(0);
            }
        };
        thread.start();
    }

    /**
     * Reduces each slot to one summary: element 0 fills the LAST fields and element 1 the LAST2
     * fields, so the service results are read as newest first.
     */
    private void bindDatas() {
        mySelfMeasureMain = new CPrenatalVisitSelectSelfMeasure[4];
        for (int i = 0; i < mySelfMeasureMain.length; i++) {
            CPrenatalVisitSelectSelfMeasure temp = new CPrenatalVisitSelectSelfMeasure();

            if (mySelfMeasure[i].length > 0) {
                temp.ITID = mySelfMeasure[i][0].ITID;
                temp.ITNM = mySelfMeasure[i][0].ITNM;
                temp.DATLAST = mySelfMeasure[i][0].DAT;
                temp.TMLAST = mySelfMeasure[i][0].TM;
                temp.VALLAST = mySelfMeasure[i][0].VAL;
                // A slot with a single record gets real LAST values and "-" for every LAST2 field.
                if (mySelfMeasure[i].length > 1) {
                    temp.DATLAST2 = mySelfMeasure[i][1].DAT;
                    temp.TMLAST2 = mySelfMeasure[i][1].TM;
                    temp.VALLAST2 = mySelfMeasure[i][1].VAL;
                } else {
                    temp.DATLAST2 = "-";
                    temp.TMLAST2 = "-";
                    temp.VALLAST2 = "-";
                }
            } else {
                // An empty slot takes its id and name from aryMeasureType row i, and every date,
                // time and value becomes "-".
                temp.ITID = CPrenatalVisitSelectSelfMeasure.aryMeasureType[i][0];
                temp.ITNM = CPrenatalVisitSelectSelfMeasure.aryMeasureType[i][1];
                temp.DATLAST = "-";
                temp.DATLAST2 = "-";
                temp.TMLAST = "-";
                temp.TMLAST2 = "-";
                temp.VALLAST = "-";
                temp.VALLAST2 = "-";
            }

            mySelfMeasureMain[i] = temp;
        }

        // The adapter is built only now, since its rows read mySelfMeasureMain.
        loadExpListData();
    }

    private void loadExpListData() {

        MyExpAdapter mAdapterExp = new MyExpAdapter(
                this);
        eplvData
                .setAdapter(mAdapterExp);
        // Both groups are expanded here, and the group click listener keeps them expanded.
        eplvData.expandGroup(0);
        eplvData.expandGroup(1);
    }


    // Group Data Adapter
    class MyExpAdapter extends BaseExpandableListAdapter {
        private Context mContext;
        private LayoutInflater mInflater = null;

        public MyExpAdapter(Context ctx) {
            mContext = ctx;
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Always two groups, latest readings and earlier readings, each with one child per summary
         * row, which is four after bindDatas.
         */
        @Override
        public int getGroupCount() {
            return 2;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mySelfMeasureMain.length;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Groups and children report id 0 and ids are not stable, so the list keeps no row
         * identity across data changes.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            TextView _text = new TextView(mContext);

            // Header rows are reused when given, and only the label text changes: one text for
            // group 0 and another for every other group.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.m22i04_row_group,
                        null);
            }


            TextView textView = (TextView) convertView.findViewById(R.id.txt_m22i04_group_name);
            if (groupPosition == 0) {
                textView.setText("最新資料");
            } else {
                textView.setText("較早資料");
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call and ignores convertView, so the ViewHolder only
            // gathers the lookups and is never stored as a tag.
            View rowView = mInflater.inflate(R.layout.m22i04_cell_child, null);
            ViewHolder holder = new ViewHolder();

            holder.txt_ITNM = (TextView) rowView
                    .findViewById(R.id.txt_m22i04_cell_itnm);
            holder.txt_DAT = (TextView) rowView
                    .findViewById(R.id.txt_m22i04_cell_dat);
            holder.txt_VAL = (TextView) rowView
                    .findViewById(R.id.txt_m22i04_cell_val);
            holder.txt_Unit = (TextView) rowView
                    .findViewById(R.id.txt_m22i04_cell_unit);

            // Group 0 shows the newest reading and always shows the unit. Its date is formatted as
            // yyyy/MM/dd only when a value exists, because a "-" placeholder has no date to
            // format.
            if (groupPosition == 0) {
                holder.txt_ITNM.setText(CPrenatalVisitSelectSelfMeasure.aryMeasureType[childPosition][1]);
                if (!mySelfMeasureMain[childPosition].VALLAST.equals("-")) {
                    holder.txt_DAT.setText(CCommonAPI.dateFormat(CM22I04_SelfMeasure_Main.this, mySelfMeasureMain[childPosition].DATLAST, "yyyy/MM/dd"));
                } else {
                    holder.txt_DAT.setText("");
                }

                holder.txt_VAL.setText(mySelfMeasureMain[childPosition].VALLAST);
                holder.txt_Unit.setText(CPrenatalVisitSelectSelfMeasure.aryMeasureType[childPosition][2]);

            } else {
                holder.txt_ITNM.setText(CPrenatalVisitSelectSelfMeasure.aryMeasureType[childPosition][1]);
                // Group 1 uses the second reading and sets the unit only when that reading exists,
                // so a type with one record shows "-" and no unit.
                if (!mySelfMeasureMain[childPosition].VALLAST2.equals("-")) {
                    holder.txt_DAT.setText(CCommonAPI.dateFormat(CM22I04_SelfMeasure_Main.this, mySelfMeasureMain[childPosition].DATLAST2, "yyyy/MM/dd"));
                    holder.txt_Unit.setText(CPrenatalVisitSelectSelfMeasure.aryMeasureType[childPosition][2]);
                } else {
                    holder.txt_DAT.setText("");
                }

                holder.txt_VAL.setText(mySelfMeasureMain[childPosition].VALLAST2);
            }

            return rowView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Bundles the four text views of one child row for getChildView.
     */
    public final class ViewHolder {
        public TextView txt_ITNM;
        public TextView txt_DAT;
        public TextView txt_VAL;
        public TextView txt_Unit;
    }

}

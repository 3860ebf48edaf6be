/*
 * Shows a hospital patient a list of food menu items and lets them open one for ordering. onCreate
 * reads the patient's identity extras from the launching Intent and binds a list adapter to the
 * theFoodMenu field. It then calls getFoodMenu, which fetches the menu on a worker thread and
 * passes the result to a Handler. That Handler replaces the list on the UI thread and refreshes
 * the adapter. Each row's select button opens CM26I12_FoodMenuDetail with the same identity extras
 * plus the chosen item, and each row picture is downloaded in the background and shown only if the
 * row still holds that item.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.Common.CM26Base;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CFDS04_FoodMenu;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices.CWSFDS04_FoodMenu;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM26I11_FoodMenu extends CM26Base
{
    /**
     * These values are filled by getBundleData and forwarded to the detail screen; only
     * strTimeLimit starts with a value before that.
     */
    private String hospitalID, hospitalName, patNumber, idNumber, idType, birthday, strTimeLimit = "";
    private M26I11Adapter mAdapter;
    /**
     * The adapter reads this field directly on every call, so swapping in a new list and calling
     * notifyDataSetChanged is all that is needed to show fresh data.
     */
    private ArrayList<CFDS04_FoodMenu> theFoodMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The anonymous Object subclasses give the enclosing class and method name at runtime, so
        // the tag names the method without a hard-coded string.
        CCommonAPI.DLog("--Start--",new Object() {}.getClass().getName()+"."+new Object() {}.getClass().getEnclosingMethod().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m26i11_activity_foodmenu);
        // getBundleData must run after setContentView because it writes into the time-limit
        // TextView. initUI must run before getFoodMenu because the fetch Handler calls
        // mAdapter.notifyDataSetChanged.
        initFunctionTitle();
        getBundleData();
        initUI();
        getFoodMenu();
    }

    protected void initUI() {
        super.initUI();
        // The list is created empty before the adapter is attached, so getCount returns 0 rather
        // than failing until the fetch completes.
        theFoodMenu = new ArrayList<>();
        mAdapter = new M26I11Adapter(this);
        ListView lvFoodMenu = findViewById(R.id.lv_m26i11_foodmenu);
        lvFoodMenu.setAdapter(mAdapter);

        View headerView = findViewById(R.id.inc_bar_header);
        TextView txt_title = headerView.findViewById(R.id.txt_header_title);
        txt_title.setText(getString(R.string.m26i11_title));
    }

    protected void initFunctionTitle() {
        super.initFunctionTitle();
        View headerView = findViewById(R.id.inc_bar_header);
        TextView txt_title = headerView.findViewById(R.id.txt_header_title);
        txt_title.setText(getString(R.string.m26i11_title));
    }

    protected void getBundleData() {
        CCommonAPI.DLog("--Start--",new Object() {}.getClass().getName()+"."+new Object() {}.getClass().getEnclosingMethod().getName());

        Bundle bundle = getIntent().getExtras();
        hospitalID = bundle.getString("hospitalID");
        hospitalName = bundle.getString("hospitalName");
        // Optional keys fall back to "". For example, with no "idType" extra, idType is "" and
        // idType.equals("1") later picks idNumber as the identifier.
        patNumber = bundle.containsKey("patNumber")?bundle.getString("patNumber"):"";
        idNumber = bundle.containsKey("idNumber")?bundle.getString("idNumber"):"";
        idType = bundle.containsKey("idType")?bundle.getString("idType"):"";
        birthday = bundle.containsKey("birthday")?bundle.getString("birthday"):"";
        strTimeLimit = bundle.containsKey("strTimeLimit")?bundle.getString("strTimeLimit"):"";
        TextView txt_limit = findViewById(R.id.txt_m26i11_msg_time_limit);
        txt_limit.setText(strTimeLimit);
        CCommonAPI.DLog("hospitalID", hospitalID+"");
        CCommonAPI.DLog("hospitalName", hospitalName+"");
        CCommonAPI.DLog("idNumber", idNumber+"");
        CCommonAPI.DLog("idType", idType+"");
        CCommonAPI.DLog("birthday", birthday+"");
        CCommonAPI.DLog("--End--",new Object() {}.getClass().getName()+"."+new Object() {}.getClass().getEnclosingMethod().getName());
    }

    private void getFoodMenu()
    {
        // The loading dialog stays up from here until handleMessage dismisses it, covering the
        // whole web call.
        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), "");
        loadingDialog.show();
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;
                // Success is judged by the static strErrMsg that the getFoodMenu call leaves
                // behind, not by the message contents; on error the list is left as it was.
                if (!CWSFDS04_FoodMenu.strErrMsg.equals(""))
                    CCommonAPI.showMessageDlgAndBack(CM26I11_FoodMenu.this, "", CWSFDS04_FoodMenu.strErrMsg);
                else {
                    // msg.obj carries the unchanged return value of CWSFDS04_FoodMenu.getFoodMenu,
                    // which is cast back to the list type here.
                    theFoodMenu = (ArrayList<CFDS04_FoodMenu>) msg.obj;
                    mAdapter.notifyDataSetChanged();
                }
            }
        };

        final Thread thread = new Thread() {
            public void run() {
                // An idType of "1" sends patNumber as the identifier, and any other idType sends
                // idNumber. The list is handed to handleMessage, which replaces the field as a
                // whole on the UI thread and notifies the adapter.
                handler.sendMessage(handler.obtainMessage(0, CWSFDS04_FoodMenu.getFoodMenu(hospitalID,idType.equals("1")?patNumber:idNumber,idType,birthday)));
            }
        };
        thread.start();
    }

    private void goM26I12Detail(CFDS04_FoodMenu theFood)
    {
        CCommonAPI.DLog("--Start--",new Object() {}.getClass().getName()+"."+new Object() {}.getClass().getEnclosingMethod().getName());
        Bundle bundle = new Bundle();
        Intent it = new Intent(CM26I11_FoodMenu.this, CM26I12_FoodMenuDetail.class);
        bundle.putString("hospitalID", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        bundle.putString("idType", idType);
        bundle.putString("idNumber", idNumber);
        bundle.putString("patNumber", patNumber);
        bundle.putString("birthday", birthday);
        // putSerializable needs CFDS04_FoodMenu to be Serializable; the detail screen reads it
        // back with getSerializable under the same key.
        bundle.putSerializable("theFoodMenu", theFood);
        it.putExtras(bundle);
        startActivity(it);
    }

    private class M26I11Adapter extends BaseAdapter
    {
        private LayoutInflater mInflater;

        public M26I11Adapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return theFoodMenu.size();
        }

        /**
         * getItem and getItemId return fixed values; getView and the click handler take items from
         * theFoodMenu by position instead.
         */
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
            final M26I11ViewHolder holder;
            // A new row is inflated only when no recycled view is offered; its child views are
            // cached in a holder kept as the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.m26i11_row_foodmenu, null);
                holder = new M26I11ViewHolder();
                holder.img_m26i11_row_foodpic = convertView.findViewById(R.id.img_m26i11_row_foodpic);
                holder.txt_m26i11_row_foodname = convertView.findViewById(R.id.txt_m26i11_row_foodname);
                holder.txt_m26i11_row_fooddesc = convertView.findViewById(R.id.txt_m26i11_row_fooddesc);
                holder.btn_m26i11_row_select = convertView.findViewById(R.id.btn_m26i11_row_select);
                convertView.setTag(holder);

            } else {
                holder = (M26I11ViewHolder) convertView.getTag();
            }

            final CFDS04_FoodMenu theMenuSingle = theFoodMenu.get(position);
            holder.txt_m26i11_row_foodname.setText(theMenuSingle.ProductName);
            holder.txt_m26i11_row_fooddesc.setText(theMenuSingle.Xrem);
            // The listener is set on every bind so a recycled row opens the item it now shows, not
            // the one it was first built for.
            holder.btn_m26i11_row_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goM26I12Detail(theMenuSingle);
                }
            });
            holder.img_m26i11_row_foodpic.setTag(theMenuSingle);
            holder.img_m26i11_row_foodpic.setImageDrawable(null);
            // An empty Img leaves the picture blank and starts no download.
            if(!theMenuSingle.Img.equals(""))
            {
                // Each bind that has a picture gets its own single-thread executor. The shutdown
                // after execute still lets the queued download run but accepts no further tasks.
                ExecutorService executorService = Executors.newSingleThreadExecutor();
                Handler handler = new Handler(Looper.getMainLooper());

                // Download the picture off the main thread, then set it on the UI thread
                executorService.execute(() -> {
                    try (InputStream in = new URL(theMenuSingle.Img).openStream()) {
                        Bitmap myBitmap = BitmapFactory.decodeStream(in);
                        handler.post(() -> {
                            // The reference comparison drops a late bitmap when the row has since
                            // been rebound to another item while the download was running.
                            if (holder.img_m26i11_row_foodpic.getTag() == theMenuSingle)
                                holder.img_m26i11_row_foodpic.setImageBitmap(myBitmap);
                        });
                    } catch (Exception e) {
                        // Any download or decode failure is only printed; the picture stays empty.
                        e.printStackTrace();
                    }
                });
                executorService.shutdown();
            }


            return convertView;
        }
    }

    public final class M26I11ViewHolder {
        ImageView img_m26i11_row_foodpic;
        TextView txt_m26i11_row_foodname,txt_m26i11_row_fooddesc;
        Button btn_m26i11_row_select;
    }
}

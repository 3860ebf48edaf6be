/*
 * Lists the family members stored in the local database and, when one is tapped, asks a web
 * service whether that member has payable bills at the current hospital. onCreate loads the cursor
 * and binds it to the list. A tap positions the cursor, builds a PayableDataExistsRequest from
 * that row's ID and birthday, and query() starts it. The answer reaches callback, which shows an
 * error, a no-service or a no-bill dialog, or launches an external payment app through a custom
 * URL scheme carrying the XML built by getUrl. The cursor field is shared by the list, query(),
 * callback and getUrl, so it must sit on the tapped row when the answer is handled.
 */
package tw.org.renmevik.phonereg.myfamily.view;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.util.List;

import tw.org.renmevik.phonereg.common.CConst;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.myfamily.ws.PayableDataExists;
import tw.org.renmevik.phonereg.myfamily.ws.PayableDataExistsRequest;
import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;
import tw.org.renmevik.phonereg.util.model.TableHelper;
import tw.org.renmevik.phonereg.util.view.ActivityMenuHeader;
import tw.org.renmevik.phonereg.util.view.DialogHelper;

/**
 * 行動繳費
 */

public class ActivityMobilePay extends ActivityMenuHeader implements View.OnClickListener {

    /**
     * Only click target registered here; onClick sends it to the payment-record screen.
     */
    private Button btnToPayRec;

    /**
     * Family rows from the database; backs the list and is moved to the chosen row before each
     * request and again before each answer is handled. Replaced in onActivityResult and closed in
     * onDestroy.
     */
    private Cursor cursor;
    private SimpleCursorAdapter adapter;
    /**
     * Holds the newest request only; callback reads its flags and message, which match the answer
     * being handled because older answers are dropped in query().
     */
    private PayableDataExists request;
    /**
     * Generation counter raised on every tap; a reply is handled only if the number captured for
     * it still equals this value.
     */
    private int queries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_family_list_for_pay);
        super.setHeadBar(R.string.BankAccPay, null, 0);

        btnToPayRec = (Button) findViewById(R.id.btn_toPayRec);
        btnToPayRec.setOnClickListener(this);

        cursor = DataBaseHelper.getMyFamilyAllData(this);
        // With no family rows no adapter or click listener is set, so the list stays empty and the
        // dialog informs the user instead.
        if (cursor.getCount() == 0) {
            new DialogEmptyTip(this).showNoFamily();
        } else {
            setAdapter(cursor);
        }
    }

    private void setAdapter(Cursor cursor) {
        // adapter
        adapter = new SimpleCursorAdapter(this,
                R.layout.list_items, // 仿ListView指定
                cursor,
                new String[] {FamilyTableColumn.NAME.getName()},
                new int[] { R.id.txtListItem });

        // 關聯到ListView物件
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                // 查詢所點選家人是否有可繳費資料
                cursor.moveToPosition(position);
                // Moving the cursor first matters: getRequestData reads ID and birthday from the
                // current row, and query() records this position for the reply.
                query(getRequestData(cursor));
            }
        });
    }

    /**
     * Each tap replaces the request field. Only the most recently started request's answer reaches
     * the handler, with the cursor back on the row it was made for.
     */
    private void query(PayableDataExistsRequest payableDataExistsRequest) {
        // E.g. tap row 2 (query 1), then row 5 (query 2): when row 2's reply arrives its captured
        // 1 differs from queries 2, so it is ignored and the cursor is left alone.
        final int query = ++queries, position = cursor.getPosition();
        this.request = new PayableDataExists(context, payableDataExistsRequest, new Handler() {
            public void handleMessage(Message msg) {
                if (query == queries) {
                    // Restores the row because getUrl, run inside callback, reads the cursor's
                    // current row, and the adapter moves this shared cursor while binding rows as
                    // the list scrolls.
                    cursor.moveToPosition(position);
                    // Calls callback directly rather than posting, so the position set just above
                    // is still in place when it runs.
                    callback.handleMessage(msg);
                }
            }
        });
        request.query();
    }

    /**
     * Reads from whichever row the cursor is on; the caller must position it first.
     */
    private PayableDataExistsRequest getRequestData(Cursor cursor) {
        TableHelper helper = new TableHelper(cursor);
        PayableDataExistsRequest request = new PayableDataExistsRequest( hospitalID, // 取得醫院代碼
                helper.getColumnValue(FamilyTableColumn.ID.getName()), // 取得身分證字號
                helper.getColumnValue(FamilyTableColumn.BIRTHDAY.getName())); // 取得生日
        return request;
    }

    /**
     * Handles only messages whose what is R.id.response: a service error is shown first, then
     * missing mobile-payment support, then no bills; only when both flags are true is the external
     * app started.
     */
    private Handler callback = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == R.id.response) {

                if (request.hadErrorMessage()) { // 判斷回應碼

                    // 問題回報
                    new DialogHelper(context).creat(request.getMessage());

                } else {

                    if (request.payFunction) { //醫院行動繳費可支援、第三方APP可支援

                        if (request.payableData) { // 可以繳費

                            // The catch covers only the direct launch below. The store link in the
                            // dialog starts later, from the button click, with its own catch.
                            try {
                                Intent requestPermission = new Intent(Intent.ACTION_VIEW, Uri.parse("iTCBLaunchFromAPP://" + getUrl(cursor)));

                                // Resolving first means the missing-app case is detected up front:
                                // when no installed app handles the custom scheme, the user is
                                // offered the store page instead.
                                List<ResolveInfo> list = getPackageManager().queryIntentActivities(requestPermission, 0);

                                //可以開啟第三方APP
                                if (list != null && list.size()>0){
                                    // The launch URL carries the current row's data, which query()
                                    // restored before this callback ran.
                                    startActivity(requestPermission);

                                }else {
                                    // 詢問是否至GooglePlay下載行動金融APP
                                    new AlertDialog.Builder(context)
                                            .setTitle(R.string.to_google_play)
                                            .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                                                // The button labelled yes opens the store listing;
                                                // the one labelled no only closes the dialog.
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    try {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mitake.android.bk.tcb")));
                                                    } catch (ActivityNotFoundException e) {
                                                        // Reached when nothing can handle the market link.
                                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            })
                                            .setNeutralButton(R.string.no, null)
                                            .show();
                                }

                            } catch (ActivityNotFoundException anfe) { //常見錯誤 沒有對應的activity承接前面的 intent
                                Toast.makeText(context, anfe.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // 無可以繳費單據
                            new DialogHelper(context).creat(R.string.no_pay_list);
                        }

                    } else {
                        // 無服務可用
                        new DialogHelper(context).creat(R.string.no_pay_service);
                    }

                }
            }
        }
    };

    /**
     * Builds the query string placed after the custom scheme: XML with hospital, ID, birthday and
     * the account split into bank code and number, Base64-encoded, escaped and sent with
     * channel=1.
     */
    private String getUrl(Cursor cursor) {
        TableHelper helper = new TableHelper(cursor);



        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                // red_data
                "<red_data><org_id>CGMH</org_id>" +
                // 醫院ID
                "<org_branch_id>" + hospitalID + "</org_branch_id>" +
                // ID
                "<custid>" + helper.getColumnValue(FamilyTableColumn.ID.getName()) + "</custid>" +
                // 生日
                "<custdata>" + helper.getColumnValue(FamilyTableColumn.BIRTHDAY.getName()) + "</custdata>" +
                // 提款行代碼
                "<trns_out_bankid>" + getBankId(helper.getColumnValue(FamilyTableColumn.ACCOUNT.getName())) + "</trns_out_bankid>" +
                // 提款帳號
                "<trns_out_acct>" + getAccount(helper.getColumnValue(FamilyTableColumn.ACCOUNT.getName())) + "</trns_out_acct>" +
                "</red_data>";

        // Base64.DEFAULT inserts line breaks and may emit +, / and =; Uri.encode escapes these so
        // the text fits in a single parameter value.
        String reqParam = "channel=1&req="+ Uri.encode(Base64.encodeToString(xml.getBytes(),Base64.DEFAULT), "utf-8");

        return reqParam;
    }

    /**
     * Only the record button is registered with this listener.
     */
    public void onClick(View v) {
        if(v.getId() == R.id.btn_toPayRec) { //繳費紀錄
            toPayRec();
        }
    }

    /**
     * The first three characters are the bank code, e.g. 0081234567 gives 008; a null account or
     * one shorter than five characters gives an empty string, so the XML element is empty.
     */
    private String getBankId(String account) {
        if (account!=null&&account.length()>=5){
            return  account.substring(0,3);
        }

        return "";
    }

    /**
     * Remainder after the three-character bank code, e.g. 0081234567 gives 1234567; same length
     * rule as getBankId, so both parts are empty together.
     */
    private String getAccount(String account) {
        if (account!=null&&account.length()>=5) {
            return  account.substring(3,account.length());
        }

        return "";
    }


    /**
     * Both payment screens report the same menu entry.
     */
    @Override
    public String getFunction()
    {
        return CConst.Menu.MOBILE_PAY.toString();
    }

    /**
     * Passes the hospital code and name on to the record screen; CLEAR_TOP finishes activities
     * above an existing instance, so switching back and forth does not keep growing the back
     * stack.
     */
    private void toPayRec() {

        // 用ExtBundle來傳遞
        Bundle extBundle = new Bundle();
        extBundle.putString("hospital", hospitalID);
        extBundle.putString("hospitalName", hospitalName);
        Intent intent = new Intent(this, ActivityMobilePayRec.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(extBundle);
        intent.putExtras(extBundle);
        intent.putExtras(extBundle);
        startActivity(intent);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A refresh re-queries the family rows and rebinds the list; the old cursor is closed only
        // after the adapter holds the new one, so the list never uses a closed cursor.
        if(R.id.need_refresh == resultCode) {
            Cursor oldCursor = cursor;
            cursor = DataBaseHelper.getMyFamilyAllData(this);
            setAdapter(cursor);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the database cursor held since onCreate.
        if (cursor != null) {
            cursor.close();
        }
    }
}

/*
 * Shows the same family list as the payment screen, but a tap opens CImageViewer on a hospital web
 * page with that member's payment records. The header buttons are recoloured so the record button
 * looks selected, and only the payment button gets a listener, leading back to ActivityMobilePay.
 * getUrl builds an XML request holding an auth key from CMD5, the language, the row's ID and
 * birthday and hospitalID, Base64-encodes it and escapes it into the page's req parameter.
 */
package tw.org.renmevik.phonereg.myfamily.view;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import tw.org.renmevik.phonereg.CImageViewer;
import tw.org.renmevik.phonereg.common.CMD5;
import tw.org.renmevik.phonereg.common.CConst;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.util.model.DataBaseHelper;
import tw.org.renmevik.phonereg.util.model.FamilyTableColumn;
import tw.org.renmevik.phonereg.util.model.TableHelper;
import tw.org.renmevik.phonereg.util.view.ActivityMenuHeader;

/**
 * 行動繳費紀錄
 */
public class ActivityMobilePayRec extends ActivityMenuHeader implements View.OnClickListener {

    private Button btnToPay;
    private Button btnToPayRec;
    /**
     * Backs the list; the click handler moves it to the tapped row before getUrl reads it.
     * Replaced in onActivityResult and closed in onDestroy.
     */
    private Cursor cursor;
    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_family_list_for_pay);

        super.setHeadBar(R.string.PayRec, null, 0);

        // The payment button gets the inactive colours and a listener; the record button, standing
        // for this screen, gets the highlighted colours and no listener.
        btnToPay = (Button) findViewById(R.id.btn_toPay);
        btnToPay.setOnClickListener(this);
        btnToPay.setBackgroundColor(getResources().getColor(R.color.hintColor));
        btnToPay.setTextColor(getResources().getColor(R.color.normalTextColor));

        btnToPayRec = (Button) findViewById(R.id.btn_toPayRec);
        btnToPayRec.setBackgroundColor(getResources().getColor(R.color.menuBackround));
        btnToPayRec.setTextColor(getResources().getColor(R.color.colorWhite));

        cursor = DataBaseHelper.getMyFamilyAllData(this);
        if (cursor.getCount() == 0) {
            new DialogEmptyTip(this).showNoFamily();
        } else {
            setAdapter(cursor);
        }
    }

    /**
     * The click listener captures this parameter rather than the field, so each listener reads the
     * cursor it was bound with even after a refresh replaces the field.
     */
    private void setAdapter(final Cursor cursor) {
        // adapter
        adapter = new SimpleCursorAdapter(this,
                R.layout.list_items, // 仿ListView指定
                cursor,
                new String[] {FamilyTableColumn.NAME.getName()},
                new int[] { R.id.txtListItem });

        // 關聯到ListView物件
        final ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 開啟所點選家人的繳費紀錄頁面

                try {
                    // getUrl reads the cursor's current row, and the adapter also moves this
                    // cursor while binding views, so it must be moved to the tapped row right
                    // before.
                    cursor.moveToPosition(position);

                    Intent intent = new Intent(ActivityMobilePayRec.this, CImageViewer.class);
                    Bundle bundle = new Bundle();

                    bundle.putString("isURL", "Y");
                    bundle.putString("URL", getUrl(cursor));

                    intent.putExtras(bundle);
                    startActivity(intent);

                } catch (Exception e) {
                    // Any failure while building the link or starting the viewer is only logged;
                    // the tap then has no visible effect.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns a full address; Base64.DEFAULT output contains line breaks and may contain +, / and
     * =, which Uri.encode escapes so the text fits in the req parameter.
     */
    private String getUrl(Cursor cursor){
        TableHelper helper = new TableHelper(cursor);

        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                "<req_data>" +
                "<authKey>" + CMD5.getAuthKey() + "</authKey>" +
                "<language>zh-TW</language>" + "<idNumber>" +
                helper.getColumnValue(FamilyTableColumn.ID.getName()) + "</idNumber>" + "<birthday>" +
                helper.getColumnValue(FamilyTableColumn.BIRTHDAY.getName()) + "</birthday>" + "<hospitalID>" +
                hospitalID + "</hospitalID></req_data>";

        String reqParam = "https://app.hospital.example/appws/payqry.aspx?req="+Uri.encode(Base64.encodeToString(xml.getBytes(),Base64.DEFAULT), "utf-8");

        return reqParam;
    }

    public void onClick(View v) {

        if(v.getId() == R.id.btn_toPay) { //繳費
            toPay();
        }
    }

    @Override
    public String getFunction()
    {
        return CConst.Menu.MOBILE_PAY.toString();
    }

    /**
     * Returns to the payment screen with the hospital code and name; CLEAR_TOP finishes activities
     * above an existing instance in the task.
     */
    private void toPay() {

        // 用ExtBundle來傳遞
        Bundle extBundle = new Bundle();
        extBundle.putString("hospital", hospitalID);
        extBundle.putString("hospitalName", hospitalName);
        Intent intent = new Intent(this, ActivityMobilePay.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(extBundle);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Closes the old cursor, then re-queries and rebinds the list with the new one.
        if(R.id.need_refresh == resultCode) {
            cursor.close();
            cursor = DataBaseHelper.getMyFamilyAllData(this);
            setAdapter(cursor);
        }
    }

    @Override
    protected void onDestroy() {
        // The cursor is closed before super.onDestroy().
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }
}

/*
 * Shows one chosen menu item with its three prices and turns the checked A/B/C options and diet
 * checkboxes into an order. sendOrder builds one CFDS08_FoodOrder per checked option, serialises
 * the list to JSON with Gson and asks for confirmation. Confirming calls doWSOrder, which sends
 * the JSON on a worker thread. Back on the UI thread it shows either the error or a success dialog
 * whose OK opens CM26I10_FoodOrderV2 with the identity extras. theABC and theNonAdd are filled
 * during sendOrder and read by showOrderConfirm for the confirmation text.
 */
package tw.org.renmevik.phonereg.M26_HospitalizedServices;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import tw.org.renmevik.phonereg.M26_HospitalizedServices.Common.CM26Base;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CFDS04_FoodMenu;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.DataClass.CFDS08_FoodOrder;
import tw.org.renmevik.phonereg.M26_HospitalizedServices.WebServices.CWSFDS08_FoodOrder;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg._common_ys.CCommonAPI;

public class CM26I12_FoodMenuDetail  extends CM26Base {

    /**
     * theABC and theNonAdd hold display text built in sendOrder and makeOrderData; they are used
     * only in the confirmation message, while the order itself travels as JSON.
     */
    private String hospitalID, hospitalName, patNumber, idNumber, idType, birthday,theABC="",theNonAdd="";
    private CFDS04_FoodMenu theFoodMenu;
    /**
     * doWSOrder sets this flag to true and then to the doOrder result. The result dialog is chosen
     * from strErrMsg instead.
     */
    private boolean bWSSendOK = false;
    /**
     * These checkboxes are bound in initUI and read in makeOrderData, so initUI must run before
     * any order is built.
     */
    private CheckBox chk_m26i12_nonpork,chk_m26i12_nonbeef,chk_m26i12_nonmutton,chk_m26i12_nonseaf,
            chk_m26i12_nonmilk, chk_m26i12_addrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CCommonAPI.DLog("--Start--",new Object() {}.getClass().getName()+"."+new Object() {}.getClass().getEnclosingMethod().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m26i12_activity_foodmenudetail);
        // getBundleData must precede initUI because initUI dereferences theFoodMenu to fill the
        // labels.
        initFunctionTitle();
        getBundleData();
        initUI();
    }

    protected void getBundleData() {
        CCommonAPI.DLog("--Start--",new Object() {}.getClass().getName()+"."+new Object() {}.getClass().getEnclosingMethod().getName());

        Bundle bundle = getIntent().getExtras();
        // These keys are read without defaults. goM26I12Detail always puts all six keys, and the
        // list screen has already turned missing patNumber, idNumber, idType and birthday into "".
        hospitalID = bundle.getString("hospitalID");
        hospitalName = bundle.getString("hospitalName");
        idNumber = bundle.getString("idNumber");
        patNumber = bundle.getString("patNumber");
        idType = bundle.getString("idType");
        birthday = bundle.getString("birthday");
        theFoodMenu = (CFDS04_FoodMenu) bundle.getSerializable("theFoodMenu");

        CCommonAPI.DLog("hospitalID", hospitalID+"");
        CCommonAPI.DLog("hospitalName", hospitalName+"");
        CCommonAPI.DLog("idNumber", idNumber+"");
        CCommonAPI.DLog("idType", idType+"");
        CCommonAPI.DLog("birthday", birthday+"");
        CCommonAPI.DLog("theFoodMenu", theFoodMenu+"");
        CCommonAPI.DLog("--End--",new Object() {}.getClass().getName()+"."+new Object() {}.getClass().getEnclosingMethod().getName());
    }

    protected void initUI() {
        super.initUI();

        View headerView = findViewById(R.id.inc_bar_header);
        TextView txt_title = headerView.findViewById(R.id.txt_header_title);
        txt_title.setText(getString(R.string.m26i11_title));


        TextView txt_product_name = findViewById(R.id.txt_m26i12_product_name);
        txt_product_name.setText(theFoodMenu.ProductName);

        TextView txt_x_rem = findViewById(R.id.txt_m26i12_x_rem);
        txt_x_rem.setText(theFoodMenu.Xrem);

        TextView txt_amt_a = findViewById(R.id.txt_m26i12_amt_a);
        // Each price is the item's value followed by the unit string resource; for example, an
        // Amt_A of 80 shows as 80 directly followed by that unit text.
        txt_amt_a.setText(String.format("%s%s",theFoodMenu.Amt_A,getString(R.string.m26i12_dollor)));

        TextView txt_amt_b = findViewById(R.id.txt_m26i12_amt_b);
        txt_amt_b.setText(String.format("%s%s",theFoodMenu.Amt_B,getString(R.string.m26i12_dollor)));

        TextView txt_amt_c = findViewById(R.id.txt_m26i12_amt_c);
        txt_amt_c.setText(String.format("%s%s",theFoodMenu.Amt_C,getString(R.string.m26i12_dollor)));

        Button btn_send = findViewById(R.id.btn_m26i12_send);
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOrder();
            }
        });

        chk_m26i12_nonpork = findViewById(R.id.chk_m26i12_nonpork);
        chk_m26i12_nonbeef = findViewById(R.id.chk_m26i12_nonbeef);
        chk_m26i12_nonmutton = findViewById(R.id.chk_m26i12_nonmutton);
        chk_m26i12_nonseaf = findViewById(R.id.chk_m26i12_nonseaf);
        chk_m26i12_nonmilk = findViewById(R.id.chk_m26i12_nonmilk);
        chk_m26i12_addrice = findViewById(R.id.chk_m26i12_addrice);
        chk_m26i12_nonpork = findViewById(R.id.chk_m26i12_nonpork);


    }

    private void sendOrder()
    {
        // The three option checkboxes are looked up again on every send rather than kept as
        // fields.
        CheckBox chk_abc_a = findViewById(R.id.chk_m26i12_abc_a);
        CheckBox chk_abc_b = findViewById(R.id.chk_m26i12_abc_b);
        CheckBox chk_abc_c = findViewById(R.id.chk_m26i12_abc_c);

        // With no option checked, an error dialog is shown and nothing is built or sent.
        if(!chk_abc_a.isChecked() && !chk_abc_b.isChecked() && !chk_abc_c.isChecked())
        {
            showMessageDlg(getString(R.string.error),getString(R.string.m26i12_select_abc));
        }
        else
        {
            // Resetting theABC keeps a second press from adding to the first press's text. For
            // example, with A and C checked, theABC becomes "labelA,labelC" and orderGroup holds
            // two orders tagged "A" then "C".
            theABC = "";
            ArrayList<CFDS08_FoodOrder> orderGroup = new ArrayList<>();

            if(chk_abc_a.isChecked())
            {
                // The comma goes only before the second and later labels.
                if(!theABC.equals("")) theABC += ",";
                theABC += chk_abc_a.getText().toString();
                orderGroup.add(makeOrderData("A"));
            }

            if(chk_abc_b.isChecked())
            {
                if(!theABC.equals("")) theABC += ",";
                theABC += chk_abc_b.getText().toString();
                orderGroup.add(makeOrderData("B"));
            }

            if(chk_abc_c.isChecked())
            {
                if(!theABC.equals("")) theABC += ",";
                theABC += chk_abc_c.getText().toString();
                orderGroup.add(makeOrderData("C"));
            }
            Gson gson = new Gson();
            // Gson writes the list as a JSON array of order objects keyed by their field names;
            // this string is what doOrder sends.
            String foodOrderJson = gson.toJson(orderGroup);
            CCommonAPI.DLog("json",foodOrderJson);
            showOrderConfirm(foodOrderJson);
        }
    }

    /**
     * The message fills theABC and theNonAdd into the m26i12_order_confirm_str format, so
     * sendOrder must have set both fields before this is called.
     */
    public void showOrderConfirm(final String orderJson)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.m26i12_order_confirm));
        builder.setMessage(String.format(getString(R.string.m26i12_order_confirm_str),theABC,theNonAdd));
        builder.setNegativeButton(getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();// 关闭对话框
                    }
                });
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                doWSOrder(orderJson);
                dialog.dismiss();
            }
        });
        // Because the dialog is not cancelable, only Cancel or OK closes it, and only OK starts
        // the web call.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void back2M26I10()
    {
        // This opens a new CM26I10_FoodOrderV2 with the identity extras; the current screen is not
        // finished here.
        Intent it = new Intent(CM26I12_FoodMenuDetail.this, CM26I10_FoodOrderV2.class);
        Bundle bundle = new Bundle();
        bundle.putString("hospitalID", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        bundle.putString("patNumber", patNumber);
        bundle.putString("idNumber", idNumber);
        bundle.putString("idType", idType);
        bundle.putString("birthday", birthday);
        it.putExtras(bundle);
        startActivity(it);
    }

    private CFDS08_FoodOrder makeOrderData(String abc)
    {
        // theNonAdd is cleared on each call, and every call reads the same checkboxes, so after
        // sendOrder it holds the same text whichever option was built last.
        theNonAdd ="";
        CFDS08_FoodOrder order = new CFDS08_FoodOrder();
        // The option tag "A", "B" or "C" comes from sendOrder. The item identifiers come from
        // theFoodMenu, so each order in one send differs only in ABC.
        order.ABC = abc;
        order.idnum = theFoodMenu.ProductId;
        order.dietid = theFoodMenu.DietId;
        order.fablic = theFoodMenu.Fablic;

        // Each checked box sets its order field to "Y" and adds its label to theNonAdd; unchecked
        // boxes leave the field untouched. For example, with pork and rice checked, nonpork and
        // addrice are "Y" and theNonAdd is "porkLabel\nriceLabel".
        if (chk_m26i12_nonpork.isChecked()) {
            order.nonpork = "Y";
            // The newline is added only between labels, never before the first.
            if(!theNonAdd.equals("")) theNonAdd += "\n";
            theNonAdd +=chk_m26i12_nonpork.getText().toString();
        }
        if (chk_m26i12_nonbeef.isChecked()) {
            order.nonbeef = "Y";
            if(!theNonAdd.equals("")) theNonAdd += "\n";
            theNonAdd +=chk_m26i12_nonbeef.getText().toString();
        }

        if (chk_m26i12_nonmutton.isChecked()) {
            order.nonmutton = "Y";
            if(!theNonAdd.equals("")) theNonAdd += "\n";
            theNonAdd +=chk_m26i12_nonmutton.getText().toString();
        }

        if (chk_m26i12_nonseaf.isChecked()) {
            order.nonseaf = "Y";
            if(!theNonAdd.equals("")) theNonAdd += "\n";
            theNonAdd +=chk_m26i12_nonseaf.getText().toString();
        }

        if (chk_m26i12_nonmilk.isChecked()) {
            order.nonmilk = "Y";
            if(!theNonAdd.equals("")) theNonAdd += "\n";
            theNonAdd +=chk_m26i12_nonmilk.getText().toString();
        }

        if (chk_m26i12_addrice.isChecked()) {
            order.addrice = "Y";
            if(!theNonAdd.equals("")) theNonAdd += "\n";
            theNonAdd +=chk_m26i12_addrice.getText().toString();
        }



        return order;
    }

    private void doWSOrder(final String theJson)
    {
        bWSSendOK = true;
        // The loading dialog covers the call until handleMessage dismisses it.
        loadingDialog = CCommonAPI.showLoadingDialog(this, getLayoutInflater(), "");
        loadingDialog.show();
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                CCommonAPI.dismissLoadingDialog(loadingDialog);
                loadingDialog = null;

                // As on the list screen, the outcome is read from the static strErrMsg left by
                // doOrder.
                if (!CWSFDS08_FoodOrder.strErrMsg.equals(""))
                    CCommonAPI.showMessageDlgAndBack(CM26I12_FoodMenuDetail.this, "", CWSFDS08_FoodOrder.strErrMsg);
                else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(CM26I12_FoodMenuDetail.this);
                    // The success dialog uses fixed title and message text. It is not cancelable,
                    // so its OK button, which opens CM26I10, is the only way out.
                    builder.setTitle("訂單完成");
                    builder.setMessage("成功");
                    builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            back2M26I10();
                            dialog.dismiss();
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        };

        final Thread thread = new Thread() {
            public void run() {
                // The identifier rule matches the list screen: idType "1" sends patNumber, and any
                // other idType sends idNumber.
                bWSSendOK = CWSFDS08_FoodOrder.doOrder(hospitalID, idType.equals("1") ? patNumber : idNumber,
                        idType,birthday,theJson);
                // The message carries no data, because handleMessage takes everything it needs
                // from strErrMsg.
                handler.sendEmptyMessage(0);
            }
        };
        thread.start();
    }
}

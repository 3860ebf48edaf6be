/*
 * Entry screen of the baby handbook. onCreate stores the chtno, brndat, hospitalID, hospitalName
 * and PrenatalBasic extras. It then wires a back button and a button that opens CM22I08_BabyCard
 * with those same five values. The stored values are only carried through; this screen shows none
 * of them.
 */
package tw.org.renmevik.phonereg.M22;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import tw.org.renmevik.phonereg.M22.baseclass.CPrenatalVisitBasic;
import tw.org.renmevik.phonereg.R;

/**
 * The baby handbook's entry from CM22I01_Prenatal_Main: leads to the baby card
 * (CM22I08_BabyCard), handing on the same extras.
 */
public class CM22I10_BabyMain extends AppCompatActivity {
    private String chtno = "", brndat = "", hospitalID = "", hospitalName = "";
    private CPrenatalVisitBasic myPrenatalBasic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m22i10_layout_baby_main);

        getBundleData();

        ((Button) findViewById(R.id.btn_m22i10_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((Button) findViewById(R.id.btn_m22i10_baby_card)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goM22I08BabyCard();
            }
        });
    }

    private void getBundleData() {
        // Assumes extras are present. A missing key only leaves that field null, and the null is
        // handed on unchanged.
        Bundle bundle = getIntent().getExtras();
        chtno = bundle.getString("chtno");
        brndat = bundle.getString("brndat");
        hospitalID = bundle.getString("hospitalID");
        hospitalName = bundle.getString("hospitalName");
        myPrenatalBasic = (CPrenatalVisitBasic) bundle.getSerializable("PrenatalBasic");
    }

    private void goM22I08BabyCard() {
        Bundle bundle = new Bundle();
        bundle.putString("chtno", chtno);
        bundle.putString("brndat", brndat);
        bundle.putString("hospitalID", hospitalID);
        bundle.putString("hospitalName", hospitalName);
        bundle.putSerializable("PrenatalBasic", myPrenatalBasic);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        // CLEAR_TOP: if a baby card is already in the task, the activities above it, this screen
        // included, are closed before it is shown.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, CM22I08_BabyCard.class);
        startActivity(intent);
    }
}

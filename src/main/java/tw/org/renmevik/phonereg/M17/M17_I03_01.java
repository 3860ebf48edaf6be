/*
 * Shows the doctors handed over by the department screen and turns a tap into a profile request.
 * The answer comes back through Task_onPostExecute, which forwards it with the hospital extras to
 * the profile screen. The list adapter and the click listener share the doctors list, so a tapped
 * position indexes the same doctor that row shows.
 */
package tw.org.renmevik.phonereg.M17;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tw.org.renmevik.phonereg.M17.model.CWSG02;
import tw.org.renmevik.phonereg.M17.model.CWSG03;
import tw.org.renmevik.phonereg.M17.presenter.M17_Contract;
import tw.org.renmevik.phonereg.M17.presenter.M17_Presenter;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.util.view.AppCompatActivityParent;

/**
 * The doctors of one department (extra "WSG02_Data", the department's name in "HeaderTitle"), as M17_I03_F_Dept
 * starts it. Tapping a doctor asks WSG03 for the profile and opens it in M17_I03_02.
 */
public class M17_I03_01 extends AppCompatActivityParent implements M17_Contract.IView {
    private M17_Presenter presenter;
    /**
     * Stays an empty list unless the intent supplies the extra, so a missing WSG02_Data gives an
     * empty list rather than null.
     */
    private List<CWSG02> doctors = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m17_i03_01);
        bindData();
        setHeaderBar(0, null, 0, null, 0);
        // The header title view may be absent, in which case the department name is not shown.
        if (getHeaderTitle() != null) getHeaderTitle().setText(getIntent().getStringExtra("HeaderTitle"));
        presenter = new M17_Presenter(this, this);

        ArrayList<CWSG02> data = getIntent().getParcelableArrayListExtra("WSG02_Data");
        if (data != null) doctors = data;
        ListView list = findViewById(R.id.lst_m17_i03_01);
        list.setAdapter(new ArrayAdapter<CWSG02>(this, R.layout.m17_i03_row_doctor, doctors) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.m17_i03_row_doctor, parent, false);
                // The shared doctor row layout is reused; its department text view shows this
                // doctor's specialty here.
                CWSG02 d = getItem(position);
                ((TextView) convertView.findViewById(R.id.txt_m17_doctor_name)).setText(d.doctorName);
                ((TextView) convertView.findViewById(R.id.txt_m17_doctor_dept)).setText(d.specialty);
                return convertView;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.Test_WSG03(doctors.get(position).doctorId);
            }
        });
    }

    @Override
    public void Task_onPostExecute(Object result) {
        // Only a CWSG03 answer opens the profile; any other result object is ignored here.
        if (result instanceof CWSG03) {
            Intent intent = new Intent(this, M17_I03_02.class);
            Bundle bundle = new Bundle();
            // hospitalID, hospitalName and isVideo are fields of the parent activity; they are
            // passed on so the profile screen keeps the same hospital context.
            bundle.putString("hospital", hospitalID);
            bundle.putString("hospitalName", hospitalName);
            bundle.putString("isVideo", isVideo);
            bundle.putParcelable("WSG03_Data", (CWSG03) result);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}

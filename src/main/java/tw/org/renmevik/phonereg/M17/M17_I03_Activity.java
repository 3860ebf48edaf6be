package tw.org.renmevik.phonereg.M17;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.RadioGroup;

import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.util.view.AppCompatActivityParent;

/**
 * Doctor info of a hospital (extras hospital, hospitalName, isVideo): two pages in one frame, the departments
 * (M17_I03_F_Dept) and all doctors with a search (M17_I03_F_Doctor), switched by the two buttons under the header.
 */
public class M17_I03_Activity extends AppCompatActivityParent {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m17_i03_activity);
        bindData();
        setHeaderBar(R.string.m17_title, null, 0, null, 0);

        RadioGroup pages = findViewById(R.id.rg_m17_i03_pages);
        pages.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                Fragment page = checkedId == R.id.btn_m17_i03_doctor
                        ? M17_I03_F_Doctor.newInstance(hospitalID, hospitalName, isVideo)
                        : M17_I03_F_Dept.newInstance(hospitalID, hospitalName, isVideo);
                getFragmentManager().beginTransaction().replace(R.id.frame, page).commit();
            }
        });
        // a fresh start opens on the departments; after a restore the page shown is kept
        if (savedInstanceState == null) pages.check(R.id.btn_m17_i03_dept);
    }
}

/*
 * Base activity for query screens. A radio group swaps the fragment in R.id.frame between a family
 * list and an ID input query, and the back key or the header's left button either pops the
 * fragment back stack or finishes the activity. Subclasses call bindView after setting their
 * content view, and set queryType or isShowFooter before showFragment runs.
 */
package tw.org.renmevik.phonereg.util.view;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import tw.org.renmevik.phonereg.M12.Fragment_Family;
import tw.org.renmevik.phonereg.M12.Fragment_Query;
import tw.org.renmevik.phonereg.R;

public class Util_Query_Activity extends AppCompatActivityParent {

    public static final int Flag_Fragment_User = 1;
    public static final int Flag_Fragment_Input = 2;

    /**
     * Passed to the fragments that showFragment creates: queryType to Fragment_Query and
     * isShowFooter to Fragment_Family.
     */
    protected int queryType = 1;
    protected boolean isShowFooter = false;

    protected ProgressDialog myDialog;

    protected void bindView() {
        RadioGroup radioGroup = findViewById(R.id.radio);
        radioGroup.setOnCheckedChangeListener(new RadioGroupListener());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to backWhere; keys are neither marked handled here nor passed to the
        // superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backWhere();
                return false;
        }
        return false;
    }

    protected View.OnClickListener leftListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            backWhere();
        }
    };

    private void backWhere () {
        // Only the framework FragmentManager is checked; with no fragment in the frame, or an
        // empty back stack, the activity finishes.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.frame);
        if (fragment == null) {
            finish();
        } else {
            if (fragment.getFragmentManager().getBackStackEntryCount() > 0) {
                fragment.getFragmentManager().popBackStack();
            } else {
                finish();
            }
        }
    }

    protected void showFragment (int type) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        switch (type) {
            case Flag_Fragment_User:
                fragmentTransaction.replace(R.id.frame, Fragment_Family.newInstance(isShowFooter, 1));
                break;
            case Flag_Fragment_Input:
                fragmentTransaction.replace(R.id.frame, Fragment_Query.newInstance(queryType));
                break;
        }

        // replace is used without addToBackStack, so switching radio buttons never adds back stack
        // entries. commitAllowingStateLoss lets the swap run even after state has been saved.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Framework fragment overload; it uses plain commit, so it must run before the activity saves
     * its state.
     */
    protected void initFragment (Fragment fragement) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.frame,fragement);
        fragmentTransaction.commit();

    }

    /**
     * Same as above for androidx fragments, going through the support fragment manager.
     */
    protected void initFragment(androidx.fragment.app.Fragment fragment) {
        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.frame,fragment);
        fragmentTransaction.commit();
    }
    class RadioGroupListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(final RadioGroup group,final int checkedId) {

            // Checked IDs other than these two leave the frame unchanged.
            if (checkedId == R.id.btn_select_User) {
                showFragment(Flag_Fragment_User);
            } else if (checkedId == R.id.btn_select_IDNumber) {
                showFragment(Flag_Fragment_Input);
            }
        }
    }
}

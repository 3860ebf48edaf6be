/*
 * Hosts the upload screen in one frame container, showing either a login fragment or an
 * action-list fragment depending on whether an upload account is stored in the "SP_UploadAccount"
 * preferences. bindData reads the hospital ID from the launching intent before any fragment is
 * built. The header's left button pops the frame's back stack or closes the activity. Activity
 * results and parent actions are forwarded to whichever fragment currently occupies the frame.
 */
package tw.org.renmevik.phonereg.M16;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import tw.org.renmevik.phonereg.M16.M16_Fragment.F_F16_Action_List;
import tw.org.renmevik.phonereg.M16.M16_Fragment.F_F16_Login;
import tw.org.renmevik.phonereg.R;
import tw.org.renmevik.phonereg.util.LogUtils;
import tw.org.renmevik.phonereg.util.model.SharedPreferencesHelper;
import tw.org.renmevik.phonereg.util.view.AppCompatActivityParent;

public class M16_I01_Activity extends AppCompatActivityParent {

    private F_F16_Action_List fragment = null;

    /**
     * Goes back one fragment step when the back stack has entries, otherwise finishes; with no
     * fragment in the frame it finishes directly.
     */
    private View.OnClickListener leftListener = new View.OnClickListener() {
        public void onClick(View v) {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.frame);

            if (fragment == null) {
                finish();
            } else {
                if (fragment.getFragmentManager().getBackStackEntryCount() > 0)
                    fragment.getFragmentManager().popBackStack();
                else finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.m16_i01_activity);
        setHeaderBar(R.string.Upload_Title, leftListener, 0, null, 0);

        // Must run before the fragment is built, since both newInstance calls take hospitalID.
        bindData();

        // Only on a fresh start: after recreation the framework restores the existing fragment,
        // and adding again would put a second fragment in the frame.
        if (savedInstanceState == null) {
            SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(this, "SP_UploadAccount");
            String account = helper.getUploadAccount();

            // A null or empty stored account means no upload login yet, so the login fragment is
            // shown; otherwise the list opens for that account.
            if (account == null || account.equals("")) {
                F_F16_Login fragment = F_F16_Login.newInstance(hospitalID);
                initFragment(fragment, "Tag_Fragment_UploadLogin");
            } else {
                F_F16_Action_List fragment = F_F16_Action_List.newInstance(hospitalID, account);
                initFragment(fragment, "Tag_Fragment_UploadList");
            }

        }
    }


    @Override
    protected void bindData() {
        super.bindData();
        Intent intent = getIntent();
        if (intent != null) {
            hospitalID = intent.getStringExtra("hospital");
        }
    }


    /**
     * Added without addToBackStack, so the header button never pops this first fragment; with an
     * empty stack it finishes instead.
     */
    private void initFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.frame, fragment, tag);
        transaction.commit();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.debug("CGMHAPP","onActivityResult");
        // Forwarded only to the fragment in the frame; with none there, the result is dropped.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.frame);
        if (fragment != null) {
            fragment.onActivityResult(requestCode,resultCode,data);
            return;
        }
    }

    @Override
    public void doAction(int action) {
        super.doAction(action);
        try {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.frame);
            // Only the action-list fragment receives parent actions; on the login fragment nothing
            // runs beyond the superclass. Exceptions are shown as a short toast instead of
            // propagating.
            if(fragment != null && fragment instanceof F_F16_Action_List){
                ((F_F16_Action_List) fragment).goActionFromParent(action);
            }
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

}

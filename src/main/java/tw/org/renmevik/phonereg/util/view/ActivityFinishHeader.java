package tw.org.renmevik.phonereg.util.view;

import android.os.Bundle;
import android.view.View;

/**
 * Screen with the header bar whose left button goes back (finishes the screen). The hospital
 * fields are read from the extras in onCreate.
 */
public class ActivityFinishHeader extends AppCompatActivityParent {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindData();
    }

    /**
     * Title, and a right button shown only when a listener is given. Call after setContentView.
     */
    protected void setHeadBar(int title, View.OnClickListener right, int rightText) {
        setHeaderBar(title, null, 0, right, rightText);
    }
}

package tw.org.renmevik.phonereg.util.view;

import android.os.Bundle;
import android.view.View;

/**
 * Screen opened from a function menu, with the header bar. The hospital fields are read from the
 * extras in onCreate.
 */
public abstract class ActivityMenuHeader extends AppCompatActivityParent {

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

    /**
     * The menu id (CConst.Menu) of the function this screen belongs to.
     */
    public abstract String getFunction();
}

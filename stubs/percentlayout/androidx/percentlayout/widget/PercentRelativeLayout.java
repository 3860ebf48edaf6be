// Stand-in for androidx.percentlayout (PercentRelativeLayout), written for this project because no registry here
// serves it; only the members the app's code calls. A plain RelativeLayout: the layouts that use it size their
// cells with ordinary layout attributes, not with percentages.
package androidx.percentlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PercentRelativeLayout extends RelativeLayout {
    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

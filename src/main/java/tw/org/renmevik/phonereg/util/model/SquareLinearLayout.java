/*
 * A LinearLayout forced square by width: the normal measure runs, then the measured height is
 * replaced with the measured width.
 */
package tw.org.renmevik.phonereg.util.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout {
    public SquareLinearLayout(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
    }
    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SquareLinearLayout(Context context) {
        super(context);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured against the original height spec here and are not measured again
        // for the square size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = width;
        setMeasuredDimension(width, height);
    }
}

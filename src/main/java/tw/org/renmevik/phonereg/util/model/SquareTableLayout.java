/*
 * A LinearLayout that, after a normal measure pass, shrinks to part of its measured width and part
 * of the height its parent offers.
 */
package tw.org.renmevik.phonereg.util.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareTableLayout extends LinearLayout {
    public SquareTableLayout(Context context) {
        super(context);
    }

    public SquareTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareTableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Multiplying before dividing keeps integer precision, so a measured width of 1000 gives
        // 800 and a height spec size of 2000 gives 760.
        int width = getMeasuredWidth() * 80/100;
        int height = MeasureSpec.getSize(heightMeasureSpec) * 38/100;
        setMeasuredDimension(width, height);
    }
}

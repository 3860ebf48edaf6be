/*
 * A button that is always square by width: after the normal measure pass, onMeasure replaces the
 * measured height with the measured width. A button measured 200 px wide ends up 200 by 200,
 * whatever height the parent asked for.
 */
package tw.org.renmevik.phonereg.util.model;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class SquareButton extends AppCompatButton {
    int oWidth;
    public SquareButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public SquareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SquareButton(Context context) {
        super(context);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super must run first so that getMeasuredWidth holds this pass's width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = width;
        setMeasuredDimension(width, height);
    }
    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}

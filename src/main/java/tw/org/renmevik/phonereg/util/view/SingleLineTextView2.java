/*
 * TextView that shrinks its font so the current text fits on one line within its padded width.
 * After each draw, refitText measures the text at the base size and scales the size down in
 * proportion when the text is too wide.
 */
package tw.org.renmevik.phonereg.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class SingleLineTextView2 extends androidx.appcompat.widget.AppCompatTextView {
    private Paint mTextPaint;
    private float mTextSize;
    private float mBaseTextSize;

    public SingleLineTextView2(Context context) {
        super(context);
    }

    public SingleLineTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleLineTextView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        refitText(getText().toString(), getWidth());
    }

    private void refitText(String text, int actWidth) {
        if (text != null && actWidth > 0 ) {
            mTextPaint = new Paint(getPaint());
            // The base size is captured once, at the first draw, so each refit starts from the
            // original size instead of shrinking an already shrunk one.
            if (mBaseTextSize == 0) {
                mBaseTextSize = getTextSize();
            }
            mTextSize = mBaseTextSize;
            mTextPaint.setTextSize(mTextSize);
            int actualWidth = actWidth - getPaddingLeft() - getPaddingRight();
            float textWidth = mTextPaint.measureText(text);

            if (textWidth > actualWidth) {
                // With 200px of room and text measuring 250px at a 40px base size, the size
                // becomes 40 × 200 / 250 = 32px.
                mTextSize *= (float)actualWidth / textWidth;
            }

            // Pixels, the same unit getTextSize returns, so the computed size is applied
            // unchanged.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }
    }
}

/*
 * Checks the horizontal scroll offset after every scroll and every layout against the two ends of
 * the first child's width. The listener is called only when the at-left or at-right state changes.
 * The two flags remember the last reported state, so each edge event fires once per crossing.
 */
package tw.org.renmevik.phonereg.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that tells a listener when the strip reaches its left or right end and
 * when it leaves that end again (the screens show or hide their arrows with it).
 */
public class CEHorizontalScrollView extends HorizontalScrollView {

    public interface IScrollStateListener {
        void onScrollMostLeft();

        void onScrollFromMostLeft();

        void onScrollMostRight();

        void onScrollFromMostRight();
    }

    private IScrollStateListener scrollStateListener;
    /**
     * Both flags start false, so the first check at offset 0 reports onScrollMostLeft.
     */
    private boolean atMostLeft = false;
    private boolean atMostRight = false;

    public CEHorizontalScrollView(Context context) {
        super(context);
    }

    public CEHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CEHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollStateListener(IScrollStateListener listener) {
        scrollStateListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        checkScrollState(l);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Rechecking after layout updates the ends when the content width changes without any
        // scrolling.
        checkScrollState(getScrollX());
    }

    private void checkScrollState(int scrollX) {
        if (scrollStateListener == null) {
            // Returns before the flags are touched, so a listener set later still gets the current
            // state on the next check.
            return;
        }
        // The furthest offset comes from the first child only. For example, content 1200 wide in a
        // 400 view gives 800. Content narrower than the view gives 0, and then both left and right
        // are reported.
        int maxScroll = getChildCount() > 0 ? Math.max(0, getChildAt(0).getWidth() - getWidth()) : 0;

        boolean left = scrollX <= 0;
        if (left != atMostLeft) {
            atMostLeft = left;
            if (left) {
                scrollStateListener.onScrollMostLeft();
            } else {
                scrollStateListener.onScrollFromMostLeft();
            }
        }

        boolean right = scrollX >= maxScroll;
        if (right != atMostRight) {
            atMostRight = right;
            if (right) {
                scrollStateListener.onScrollMostRight();
            } else {
                scrollStateListener.onScrollFromMostRight();
            }
        }
    }
}

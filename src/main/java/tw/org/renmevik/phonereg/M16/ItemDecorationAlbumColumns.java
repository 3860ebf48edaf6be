package tw.org.renmevik.phonereg.M16;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps for the photo grid: spacing between the cells of a grid as wide as the screen.
 */
public class ItemDecorationAlbumColumns extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int screenWidth;

    public ItemDecorationAlbumColumns(int spacingPx, int screenWidthPx) {
        this.spacing = spacingPx;
        this.screenWidth = screenWidthPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int columns = lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        int column = position % columns;
        // the gaps of a row (columns + 1 of them) are shared so that every cell keeps the same width
        outRect.left = spacing * (columns - column) / columns;
        outRect.right = spacing * (column + 1) / columns;
        if (position < columns) outRect.top = spacing;
        outRect.bottom = spacing;
        if (screenWidth > 0 && view.getLayoutParams() != null)
            view.getLayoutParams().width = (screenWidth - spacing * (columns + 1)) / columns;
    }
}

// Stand-in for PhotoView (com.github.chrisbanes.photoview), written for this project; only the
// members its code calls. A plain ImageView: no pinch-zoom or panning.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

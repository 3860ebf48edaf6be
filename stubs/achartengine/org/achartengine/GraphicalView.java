// Stand-in for AChartEngine (org.achartengine), written for this project; only the members its
// code calls. A plain View that draws the chart when laid out: background, axes, optional grid
// at the x text labels, the labels, and each series as a line with round markers, over the
// renderer's range (or the data's bounds when no range is set). No zoom, pan or touch handling.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getMarginsColor());
        }
        int[] m = renderer.getMargins();
        float textSize = renderer.getLabelsTextSize();
        float left = m.length > 1 ? m[1] : 0;
        float top = m.length > 0 ? m[0] : 0;
        float right = getWidth() - (m.length > 3 ? m[3] : 0);
        float bottom = getHeight() - (m.length > 2 ? m[2] : 0) - textSize * 1.5f;
        if (right <= left || bottom <= top) {
            return;
        }
        double[] r = bounds();
        double spanX = r[1] - r[0] == 0 ? 1 : r[1] - r[0];
        double spanY = r[3] - r[2] == 0 ? 1 : r[3] - r[2];
        float w = right - left;
        float h = bottom - top;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // Only the x text labels are drawn. Unlike AChartEngine, this stub draws no numeric axis
        // labels, no y labels and no legend, and it ignores each series' chart-value setting.
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
            double x = label.getKey();
            if (x < r[0] || x > r[1]) {
                continue;
            }
            float px = (float) (left + (x - r[0]) / spanX * w);
            if (renderer.isShowGrid()) {
                paint.setColor(renderer.getGridColor());
                canvas.drawLine(px, top, px, bottom, paint);
            }
            paint.setColor(renderer.getXLabelsColor());
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(String.valueOf(label.getValue()), px, bottom + textSize * 1.2f, paint);
            paint.setStyle(Paint.Style.STROKE);
        }
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        List<XYSeries> series = dataset.series();
        List<XYSeriesRenderer> renderers = renderer.getSeriesRenderers();
        for (int i = 0; i < series.size(); i++) {
            // A series without its own renderer is drawn here with a default one. AChartEngine's
            // ChartFactory instead refuses a dataset and renderer whose series counts differ.
            XYSeriesRenderer sr = i < renderers.size() ? renderers.get(i) : new XYSeriesRenderer();
            List<double[]> points = series.get(i).points();
            points.sort(Comparator.comparingDouble(p -> p[0]));
            Path path = new Path();
            for (int j = 0; j < points.size(); j++) {
                float px = (float) (left + (points.get(j)[0] - r[0]) / spanX * w);
                float py = (float) (bottom - (points.get(j)[1] - r[2]) / spanY * h);
                if (j == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            paint.setColor(sr.getColor());
            paint.setStrokeWidth(sr.getLineWidth());
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            if (sr.getPointStyle() != null) {
                paint.setStyle(sr.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                for (double[] p : points) {
                    canvas.drawCircle((float) (left + (p[0] - r[0]) / spanX * w),
                            (float) (bottom - (p[1] - r[2]) / spanY * h), renderer.getPointSize(), paint);
                }
            }
        }
        canvas.restore();
    }

    /** {minX, maxX, minY, maxY}: the renderer's range, else the bounds of all points. */
    private double[] bounds() {
        double[] range = renderer.getRange();
        if (range != null && range.length >= 4) {
            return range;
        }
        double[] b = {0, 1, 0, 1};
        boolean first = true;
        for (XYSeries s : dataset.series()) {
            for (double[] p : s.points()) {
                if (first) {
                    b = new double[]{p[0], p[0], p[1], p[1]};
                    first = false;
                }
                b[0] = Math.min(b[0], p[0]);
                b[1] = Math.max(b[1], p[0]);
                b[2] = Math.min(b[2], p[1]);
                b[3] = Math.max(b[3], p[1]);
            }
        }
        return b;
    }
}

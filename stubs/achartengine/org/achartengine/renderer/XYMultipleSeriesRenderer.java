// Stand-in for AChartEngine (org.achartengine), written for this project; only the members its
// code calls. Chart-wide settings and the per-series renderers, kept in plain fields (zoom, pan
// and selection settings are only stored). The getters are not called by the app:
// GraphicalView reads them.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    private final Map<Double, String> xTextLabels = new TreeMap<>();
    /**
     * Like the bar, legend and Y-label settings, this is only stored and never read by
     * GraphicalView, whereas AChartEngine uses it as the number of numeric x labels.
     */
    private int xLabels = 5;
    private boolean zoomButtonsVisible;
    private double barSpacing;
    private float barWidth;
    private boolean showGrid;
    private int marginsColor = Color.TRANSPARENT;
    private boolean applyBackgroundColor;
    private int gridColor = Color.LTGRAY;
    private int axesColor = Color.LTGRAY;
    private int xLabelsColor = Color.LTGRAY;
    private int yLabelsColor = Color.LTGRAY;
    private boolean showLegend = true;
    private float labelsTextSize = 10f;
    private int[] margins = {20, 30, 10, 20};
    private float pointSize = 3f;
    private int selectableBuffer;
    private double[] panLimits;
    private boolean zoomXEnabled = true;
    private boolean zoomYEnabled = true;
    private double[] initialRange;
    private double[] range;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void setXLabels(int xLabels) {
        this.xLabels = xLabels;
    }

    public void setZoomButtonsVisible(boolean visible) {
        this.zoomButtonsVisible = visible;
    }

    public void setBarSpacing(double spacing) {
        this.barSpacing = spacing;
    }

    public void setBarWidth(float width) {
        this.barWidth = width;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public void setMarginsColor(int color) {
        this.marginsColor = color;
    }

    public void setApplyBackgroundColor(boolean apply) {
        this.applyBackgroundColor = apply;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public void setAxesColor(int color) {
        this.axesColor = color;
    }

    public void setXLabelsColor(int color) {
        this.xLabelsColor = color;
    }

    /**
     * The scale argument is ignored and a single Y-label colour is kept, whereas AChartEngine
     * stores a colour per scale.
     */
    public void setYLabelsColor(int scale, int color) {
        this.yLabelsColor = color;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public void setLabelsTextSize(float size) {
        this.labelsTextSize = size;
    }

    /** Top, left, bottom, right, in pixels. */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setPointSize(float size) {
        this.pointSize = size;
    }

    public void setSelectableBuffer(int buffer) {
        this.selectableBuffer = buffer;
    }

    /** {minX, maxX, minY, maxY}. */
    public void setPanLimits(double[] panLimits) {
        this.panLimits = panLimits;
    }

    public void setZoomEnabled(boolean x, boolean y) {
        this.zoomXEnabled = x;
        this.zoomYEnabled = y;
    }

    /** {minX, maxX, minY, maxY}. */
    public void setInitialRange(double[] range) {
        this.initialRange = range;
    }

    /** {minX, maxX, minY, maxY}: the part of the chart shown. */
    public void setRange(double[] range) {
        this.range = range;
    }

    public List<XYSeriesRenderer> getSeriesRenderers() {
        return new ArrayList<>(seriesRenderers);
    }

    public Map<Double, String> getXTextLabels() {
        return new TreeMap<>(xTextLabels);
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public int getGridColor() {
        return gridColor;
    }

    public int getAxesColor() {
        return axesColor;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public int[] getMargins() {
        return margins;
    }

    public float getPointSize() {
        return pointSize;
    }

    /** The range set, else the initial range, else null. */
    public double[] getRange() {
        return range != null ? range : initialRange;
    }
}

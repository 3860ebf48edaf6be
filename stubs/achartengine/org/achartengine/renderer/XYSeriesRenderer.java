// Stand-in for AChartEngine (org.achartengine), written for this project; only the members its
// code calls. How one series is drawn; the values are kept in plain fields. The getters are not
// called by the app: GraphicalView reads them.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    private int color = Color.BLUE;
    private PointStyle pointStyle;
    private boolean fillPoints;
    private float lineWidth = 1f;
    private boolean displayChartValues;
    private float chartValuesTextSize = 10f;

    public void setColor(int color) {
        this.color = color;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setDisplayChartValues(boolean displayChartValues) {
        this.displayChartValues = displayChartValues;
    }

    public void setChartValuesTextSize(float chartValuesTextSize) {
        this.chartValuesTextSize = chartValuesTextSize;
    }

    public int getColor() {
        return color;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }

    public float getLineWidth() {
        return lineWidth;
    }
}

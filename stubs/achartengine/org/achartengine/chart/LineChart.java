// Stand-in for AChartEngine (org.achartengine), written for this project; only the members its
// code calls. Only the chart type name used with ChartFactory.getCombinedXYChartView.
package org.achartengine.chart;

public class LineChart {
    public static final String TYPE = "Line";

    private LineChart() {
    }
}

// Stand-in for AChartEngine (org.achartengine), written for this project; only the members its
// code calls. The marker drawn at each point of a series.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}

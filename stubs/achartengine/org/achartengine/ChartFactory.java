// Stand-in for AChartEngine (org.achartengine), written for this project; only the members its
// code calls. Builds the view for a chart; every series is drawn as a line, whatever the types.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
    private ChartFactory() {
    }

    /** types holds one chart type name per series, e.g. LineChart.TYPE ("Line"). */
    public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset,
                                                       XYMultipleSeriesRenderer renderer, String[] types) {
        if (dataset == null || renderer == null) {
            throw new IllegalArgumentException("Dataset and renderer must not be null");
        }
        return new GraphicalView(context, dataset, renderer);
    }
}

// Stand-in for AChartEngine (org.achartengine), written for this project; only the members its
// code calls. The series shown by one chart.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<>();

    public synchronized void addSeries(XYSeries s) {
        series.add(s);
    }

    /** Not in the app's calls: read by GraphicalView. A copy of the series list. */
    public synchronized List<XYSeries> series() {
        return new ArrayList<>(series);
    }
}

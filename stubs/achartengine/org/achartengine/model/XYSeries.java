// Stand-in for AChartEngine (org.achartengine), written for this project; only the members its
// code calls. A titled list of (x, y) points kept in the order added.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final String title;
    private final List<double[]> points = new ArrayList<>();

    public XYSeries(String title) {
        this.title = title;
    }

    public synchronized void add(double x, double y) {
        points.add(new double[]{x, y});
    }

    /** Not in the app's calls: read by GraphicalView. A copy of the points, each {x, y}. */
    public synchronized List<double[]> points() {
        return new ArrayList<>(points);
    }
}

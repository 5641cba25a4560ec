/* Stand-in for Google Fit (com.google.android.gms:play-services-fitness, not served by the registry): a health
 * service of the device. It accepts what the app gives it and keeps it, no more. */
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class DataSet {
    private final DataSource source;
    private final List<DataPoint> points = new ArrayList<>();

    private DataSet(DataSource source) { this.source = source; }

    public static DataSet create(DataSource source) { return new DataSet(source); }

    public void add(DataPoint point) { points.add(point); }

    public List<DataPoint> getDataPoints() { return points; }
}

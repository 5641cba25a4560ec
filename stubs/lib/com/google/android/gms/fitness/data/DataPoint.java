/* Stand-in for Google Fit (com.google.android.gms:play-services-fitness, not served by the registry): a health
 * service of the device. It accepts what the app gives it and keeps it, no more. */
package com.google.android.gms.fitness.data;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
    private final DataSource source;
    private final Map<Field, Value> values = new HashMap<>();
    private long startMs, endMs;

    private DataPoint(DataSource source) { this.source = source; }

    public static DataPoint create(DataSource source) { return new DataPoint(source); }

    public DataPoint setTimeInterval(long start, long end, TimeUnit unit) {
        startMs = unit.toMillis(start);
        endMs = unit.toMillis(end);
        return this;
    }

    public Value getValue(Field field) {
        Value v = values.get(field);
        if (v == null) { v = new Value(); values.put(field, v); }
        return v;
    }

    public long getStartTime(TimeUnit unit) { return unit.convert(startMs, TimeUnit.MILLISECONDS); }
    public long getEndTime(TimeUnit unit) { return unit.convert(endMs, TimeUnit.MILLISECONDS); }
}

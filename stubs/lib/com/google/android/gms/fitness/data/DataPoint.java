/* Stand-in for Google Fit (com.google.android.gms:play-services-fitness, not served by the registry): a health
 * service of the device. It accepts what the app gives it, no more. */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class DataPoint {

    private DataPoint() { }

    public static DataPoint create(DataSource source) { return new DataPoint(); }

    public DataPoint setTimeInterval(long start, long end, TimeUnit unit) { return this; }

    public Value getValue(Field field) { return new Value(); }
}

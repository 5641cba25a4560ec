/* Stand-in for Google Fit (com.google.android.gms:play-services-fitness, not served by the registry): a health
 * service of the device. It accepts what the app gives it, no more. */
package com.google.android.gms.fitness.data;

public final class DataSource {
    public static final int TYPE_DERIVED = 1;

    private DataSource() { }

    public static final class Builder {
        public Builder setAppPackageName(String name) { return this; }
        public Builder setDataType(DataType dataType) { return this; }
        public Builder setType(int type) { return this; }
        public DataSource build() { return new DataSource(); }
    }
}

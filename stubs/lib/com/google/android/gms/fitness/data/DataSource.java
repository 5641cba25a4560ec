/* Stand-in for Google Fit (com.google.android.gms:play-services-fitness, not served by the registry): a health
 * service of the device. It accepts what the app gives it and keeps it, no more. */
package com.google.android.gms.fitness.data;

public final class DataSource {
    public static final int TYPE_RAW = 0, TYPE_DERIVED = 1;
    private final String appPackageName;
    private final DataType dataType;
    private final int type;

    private DataSource(Builder b) { appPackageName = b.appPackageName; dataType = b.dataType; type = b.type; }

    public DataType getDataType() { return dataType; }

    public static final class Builder {
        private String appPackageName;
        private DataType dataType;
        private int type;

        public Builder setAppPackageName(String name) { appPackageName = name; return this; }
        public Builder setDataType(DataType dataType) { this.dataType = dataType; return this; }
        public Builder setType(int type) { this.type = type; return this; }
        public DataSource build() { return new DataSource(this); }
    }
}

/* Stand-in for Google Fit (com.google.android.gms:play-services-fitness, not served by the registry): a health
 * service of the device. It accepts what the app gives it and keeps it, no more. */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class Session {
    private final String activity, identifier, name, description;
    private final long startMs, endMs;

    private Session(Builder b) {
        activity = b.activity; identifier = b.identifier; name = b.name; description = b.description;
        startMs = b.startMs; endMs = b.endMs;
    }

    public String getActivity() { return activity; }
    public String getIdentifier() { return identifier; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public long getStartTime(TimeUnit unit) { return unit.convert(startMs, TimeUnit.MILLISECONDS); }
    public long getEndTime(TimeUnit unit) { return unit.convert(endMs, TimeUnit.MILLISECONDS); }

    public static final class Builder {
        private String activity, identifier, name, description;
        private long startMs, endMs;

        public Builder setActivity(String activity) { this.activity = activity; return this; }
        public Builder setStartTime(long time, TimeUnit unit) { startMs = unit.toMillis(time); return this; }
        public Builder setEndTime(long time, TimeUnit unit) { endMs = unit.toMillis(time); return this; }
        public Builder setIdentifier(String identifier) { this.identifier = identifier; return this; }
        public Builder setName(String name) { this.name = name; return this; }
        public Builder setDescription(String description) { this.description = description; return this; }
        public Session build() { return new Session(this); }
    }
}

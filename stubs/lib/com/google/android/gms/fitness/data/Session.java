/* Stand-in for Google Fit (com.google.android.gms:play-services-fitness, not served by the registry): a health
 * service of the device. It accepts what the app gives it, no more. */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class Session {

    private Session() { }

    public static final class Builder {
        public Builder setActivity(String activity) { return this; }
        public Builder setStartTime(long time, TimeUnit unit) { return this; }
        public Builder setEndTime(long time, TimeUnit unit) { return this; }
        public Builder setIdentifier(String identifier) { return this; }
        public Builder setName(String name) { return this; }
        public Builder setDescription(String description) { return this; }
        public Session build() { return new Session(); }
    }
}

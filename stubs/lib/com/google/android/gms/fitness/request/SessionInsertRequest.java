/* Stand-in for Google Fit (com.google.android.gms:play-services-fitness, not served by the registry): a health
 * service of the device. It accepts what the app gives it, no more. */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

public final class SessionInsertRequest {

    private SessionInsertRequest() { }

    public static final class Builder {
        public Builder setSession(Session session) { return this; }
        public Builder addDataSet(DataSet dataSet) { return this; }
        public SessionInsertRequest build() { return new SessionInsertRequest(); }
    }
}

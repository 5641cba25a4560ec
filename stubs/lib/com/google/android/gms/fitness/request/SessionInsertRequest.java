/* Stand-in for Google Fit (com.google.android.gms:play-services-fitness, not served by the registry): a health
 * service of the device. It accepts what the app gives it and keeps it, no more. */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;
import java.util.ArrayList;
import java.util.List;

public final class SessionInsertRequest {
    private final Session session;
    private final List<DataSet> dataSets;

    private SessionInsertRequest(Session session, List<DataSet> dataSets) { this.session = session; this.dataSets = dataSets; }

    public Session getSession() { return session; }
    public List<DataSet> getDataSets() { return dataSets; }

    public static final class Builder {
        private Session session;
        private final List<DataSet> dataSets = new ArrayList<>();

        public Builder setSession(Session session) { this.session = session; return this; }
        public Builder addDataSet(DataSet dataSet) { dataSets.add(dataSet); return this; }
        public SessionInsertRequest build() { return new SessionInsertRequest(session, dataSets); }
    }
}

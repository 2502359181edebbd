package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the Google Fit stand-in: a session and the data sets recorded in it.
 */
public final class SessionInsertRequest {

    public static final class Builder {
        private Session session;
        private final List<DataSet> dataSets = new ArrayList<>();

        public Builder setSession(Session session) {
            this.session = session;
            return this;
        }

        public Builder addDataSet(DataSet dataSet) {
            // Takes any data set without checks, while Google Fit refuses an empty one or a second
            // one from the same data source.
            dataSets.add(dataSet);
            return this;
        }

        /** A request needs a session. */
        public SessionInsertRequest build() {
            if (session == null) {
                throw new IllegalStateException("Must specify a valid session");
            }
            return new SessionInsertRequest(session, new ArrayList<>(dataSets));
        }
    }

    private final Session session;
    private final List<DataSet> dataSets;

    private SessionInsertRequest(Session session, List<DataSet> dataSets) {
        this.session = session;
        this.dataSets = Collections.unmodifiableList(dataSets);
    }

    public Session getSession() {
        return session;
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }
}

package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

/**
 * Part of the Google Fit stand-in: a training session (name, description, identifier, activity,
 * start and end).
 */
public final class Session {

    public static final class Builder {
        private String name;
        private String description;
        private String identifier;
        private String activity;
        private long startMillis;
        private long endMillis;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setIdentifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public Builder setActivity(String activity) {
            this.activity = activity;
            return this;
        }

        public Builder setStartTime(long time, TimeUnit unit) {
            startMillis = unit.toMillis(time);
            return this;
        }

        public Builder setEndTime(long time, TimeUnit unit) {
            endMillis = unit.toMillis(time);
            return this;
        }

        /** A session needs a start time, and an end not before it. */
        public Session build() {
            // A session with no end time throws here, unlike Google Fit, which builds it as an
            // ongoing session with end time 0.
            if (startMillis <= 0 || endMillis < startMillis) {
                throw new IllegalStateException("Invalid session times " + startMillis + " to " + endMillis);
            }
            return new Session(this);
        }
    }

    private final String name;
    private final String description;
    private final String identifier;
    private final String activity;
    private final long startMillis;
    private final long endMillis;

    private Session(Builder builder) {
        name = builder.name;
        description = builder.description;
        identifier = builder.identifier;
        activity = builder.activity;
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getActivity() {
        return activity;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }
}

package com.google.android.gms.fitness.data;

/**
 * Part of the Google Fit stand-in: where a data set comes from (app package, data type, stream
 * name, raw or derived type).
 */
public final class DataSource {

    public static final class Builder {
        private String appPackageName;
        private DataType dataType;
        private String streamName;
        private int type;

        public Builder setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setStreamName(String streamName) {
            this.streamName = streamName;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /** A data source needs a data type. */
        public DataSource build() {
            // Unlike Google Fit, whose build() also throws until setType is called, this builds a
            // source whose type was never set, giving it type 0.
            if (dataType == null) {
                throw new IllegalStateException("Must set data type");
            }
            return new DataSource(this);
        }
    }

    private final String appPackageName;
    private final DataType dataType;
    private final String streamName;
    private final int type;

    private DataSource(Builder builder) {
        appPackageName = builder.appPackageName;
        dataType = builder.dataType;
        streamName = builder.streamName;
        type = builder.type;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getStreamName() {
        return streamName;
    }

    public int getType() {
        return type;
    }
}

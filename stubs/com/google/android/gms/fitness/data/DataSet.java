package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the Google Fit stand-in: the points of one data source.
 */
public final class DataSet {

    private final DataSource dataSource;
    private final List<DataPoint> dataPoints = new ArrayList<>();

    private DataSet(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public static DataSet create(DataSource dataSource) {
        return new DataSet(dataSource);
    }

    public DataPoint createDataPoint() {
        return new DataPoint(dataSource);
    }

    /** A point of another data source throws IllegalArgumentException. */
    public void add(DataPoint point) {
        // Compares sources by reference, so an equal but separate DataSource is refused, unlike
        // Google Fit, which compares stream identifiers.
        if (point.getDataSource() != dataSource) {
            throw new IllegalArgumentException("Data point does not belong to this data set's source");
        }
        dataPoints.add(point);
    }

    public boolean isEmpty() {
        return dataPoints.isEmpty();
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public List<DataPoint> getDataPoints() {
        return Collections.unmodifiableList(dataPoints);
    }
}

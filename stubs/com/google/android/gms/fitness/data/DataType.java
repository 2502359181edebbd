package com.google.android.gms.fitness.data;

import java.util.Arrays;
import java.util.List;

/**
 * Part of the Google Fit stand-in: a kind of data and the fields its points hold.
 */
public final class DataType {

    /**
     * Only seven of Google Fit's data types are defined here.
     */
    public static final DataType TYPE_ACTIVITY_SEGMENT = new DataType("com.google.activity.segment", Field.FIELD_ACTIVITY);
    public static final DataType TYPE_SPEED = new DataType("com.google.speed", Field.FIELD_SPEED);
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta", Field.FIELD_DISTANCE);
    public static final DataType TYPE_CYCLING_PEDALING_CADENCE =
            new DataType("com.google.cycling.pedaling.cadence", Field.FIELD_RPM);
    public static final DataType TYPE_HEART_RATE_BPM = new DataType("com.google.heart_rate.bpm", Field.FIELD_BPM);
    public static final DataType TYPE_LOCATION_TRACK = new DataType("com.google.location.track",
            Field.FIELD_LATITUDE, Field.FIELD_LONGITUDE, Field.FIELD_ALTITUDE, Field.FIELD_ACCURACY);
    public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended", Field.FIELD_CALORIES);

    private final String name;
    private final List<Field> fields;

    private DataType(String name, Field... fields) {
        this.name = name;
        this.fields = Arrays.asList(fields);
    }

    public String getName() {
        return name;
    }

    public List<Field> getFields() {
        return fields;
    }
}

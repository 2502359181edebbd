package com.google.android.gms.fitness.data;

/**
 * Part of the Google Fit stand-in: a named field of a data point.
 */
public final class Field {

    public static final Field FIELD_ACTIVITY = new Field("activity");
    public static final Field FIELD_SPEED = new Field("speed");
    public static final Field FIELD_DISTANCE = new Field("distance");
    public static final Field FIELD_RPM = new Field("rpm");
    public static final Field FIELD_BPM = new Field("bpm");
    public static final Field FIELD_LATITUDE = new Field("latitude");
    public static final Field FIELD_LONGITUDE = new Field("longitude");
    public static final Field FIELD_ALTITUDE = new Field("altitude");
    public static final Field FIELD_ACCURACY = new Field("accuracy");
    public static final Field FIELD_CALORIES = new Field("calories");

    /**
     * Only a name is kept, while Google Fit's Field also carries a format and an optional flag.
     */
    private final String name;

    private Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

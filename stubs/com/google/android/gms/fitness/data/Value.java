package com.google.android.gms.fitness.data;

/**
 * Part of the Google Fit stand-in: the value of one field of a data point, a number or an activity
 * name.
 */
public final class Value {

    private float number;
    private String activity;

    Value() {
    }

    public void setFloat(float value) {
        number = value;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public float asFloat() {
        return number;
    }

    public String asActivity() {
        return activity;
    }
}

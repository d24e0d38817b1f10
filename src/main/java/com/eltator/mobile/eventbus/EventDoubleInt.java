package com.eltator.mobile.eventbus;

/** The year and month picked for the pay records. */
public class EventDoubleInt {
    private final int year;
    private final int month;

    /**
     * Both values are stored as given, with no range check.
     */
    public EventDoubleInt(int year, int month) {
        this.year = year;
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }
}

package com.eltator.mobile.eventbus;

/** The year and month picked for the pay records. */
public class EventDoubleInt {
    private final int year;
    private final int moon;

    public EventDoubleInt(int year, int moon) {
        this.year = year;
        this.moon = moon;
    }

    public int getYear() {
        return year;
    }

    public int getMoon() {
        return moon;
    }
}

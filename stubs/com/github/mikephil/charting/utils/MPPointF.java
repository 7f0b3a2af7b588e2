package com.github.mikephil.charting.utils;

/** Stand-in for MPAndroidChart's MPPointF: a point (an offset, here). */
public class MPPointF {

    private final float x;
    private final float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}

package com.github.mikephil.charting.highlight;

/** Stand-in for MPAndroidChart's Highlight: which slice (x, its index) was picked, and its value. */
public class Highlight {

    private final float x;
    private final float y;

    public Highlight(float x, float y) {
        this.x = x;
        this.y = y;
    }
}

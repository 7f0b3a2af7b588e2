package com.github.mikephil.charting.animation;

/** Stand-in for MPAndroidChart's Easing: the easing named by the app. */
public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }
}

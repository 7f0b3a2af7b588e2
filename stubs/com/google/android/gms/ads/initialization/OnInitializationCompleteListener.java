package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads' start-up callback (called on the main thread). */
public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus status);
}

package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads' start-up status: plain, no ad networks here. */
public class InitializationStatus {
}

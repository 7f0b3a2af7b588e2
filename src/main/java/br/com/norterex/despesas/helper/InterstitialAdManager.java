/*
 * Holds at most one loaded interstitial at a time. loadAd requests one asynchronously and stores
 * it when the SDK reports success, and showAd displays and clears it. Calling showAd before the
 * load finishes, or after a failure, does nothing, so the next ad needs another loadAd.
 */
package br.com.norterex.despesas.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Carrega um anúncio intersticial e o mostra depois, só se ele tiver carregado.
 */
public class InterstitialAdManager {

    private static final String TAG = "InterstitialAdManager";
    private InterstitialAd mInterstitialAd;

    public void loadAd(Context context, String adUnitId) {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // A newer load replaces an ad that was loaded but not yet shown.
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.d(TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
                // A failed load also drops an earlier ad that was still waiting to be shown.
                mInterstitialAd = null;
            }
        });
    }

    // Cada anúncio carregado é mostrado uma vez só.
    public void showAd(Activity activity) {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(activity);
            mInterstitialAd = null;
        }
    }
}

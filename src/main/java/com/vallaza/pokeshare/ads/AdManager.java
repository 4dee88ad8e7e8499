package com.vallaza.pokeshare.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads an interstitial for one ad unit and shows it once it has loaded, if addNeedsShowing is set
 * by then.
 */
public class AdManager {

    public boolean addNeedsShowing = false;

    private final InterstitialAd interstitial;

    public AdManager(String adUnitId, Activity activity, boolean loadNow) {
        interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(adUnitId);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (addNeedsShowing) {
                    addNeedsShowing = false;
                    interstitial.show();
                }
            }
        });
        if (loadNow) interstitial.loadAd(new AdRequest.Builder().build());
    }
}

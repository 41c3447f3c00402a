/* Stand-in for the ad service's SDK: it serves no ad. Only the names and members that the app calls. */
package com.facebook.ads;

import android.content.Context;

/** Never loaded, so it is never shown. */
public class InterstitialAd {
    public InterstitialAd(Context context, String placementId) {
    }

    /**
     * The listener is dropped, so no callback ever fires.
     */
    public void setAdListener(InterstitialAdListener listener) {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void loadAd() {
    }

    public void show() {
    }
}

/* Stand-in for the ad service's SDK: it serves no ad. Only the names and members that the app calls. */
package com.facebook.ads;

public interface s {
    void onInterstitialDisplayed(a ad);

    void onInterstitialDismissed(a ad);

    void onError(a ad, b error);

    void onAdLoaded(a ad);

    void onAdClicked(a ad);

    void onLoggingImpression(a ad);
}

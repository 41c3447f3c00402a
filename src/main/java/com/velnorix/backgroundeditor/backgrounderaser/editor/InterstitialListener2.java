/*
 * When the interstitial ad is dismissed, runs the editor action that the click listeners stored in
 * pendingAction, then loads the next ad. Values 1 to 5 map to share, redraw, reset, undo and
 * lasso, and any other value runs nothing. All other ad callbacks do nothing. When an ad fails to
 * load, isAdLoaded stays false, so the click listeners call their action directly instead.
 */
package com.velnorix.backgroundeditor.backgrounderaser.editor;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

class InterstitialListener2 implements InterstitialAdListener {

    final MainActivity activity;

    InterstitialListener2(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        if (activity.pendingAction == 1)
            activity.shareBtnClicked();
        if (activity.pendingAction == 2)
            activity.reDrawBtnClicked();
        if (activity.pendingAction == 3)
            activity.resetBtnClicked();
        if (activity.pendingAction == 4)
            activity.undoBtnClicked();
        if (activity.pendingAction == 5)
            activity.lassoBtnClicked();
        // Loading again after every dismissal means a new ad may be ready for the next click.
        activity.interstitialAd.loadAd();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError error) {

    }

    @Override
    public void onAdLoaded(Ad ad) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }
}

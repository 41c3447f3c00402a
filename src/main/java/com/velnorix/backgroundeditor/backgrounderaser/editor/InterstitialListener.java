/*
 * Listens to the BackgroundActivity interstitial. When the ad is dismissed, it carries out the
 * click the ad deferred and then loads the next ad. It works directly on the activity's
 * pendingAction, selectBackgroundButton and interstitialAd fields, so those must be set before an
 * ad can close. The remaining callbacks do nothing.
 */
package com.velnorix.backgroundeditor.backgrounderaser.editor;

import android.support.v4.app.FragmentTransaction;

import com.velnorix.backgroundeditor.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

/**
 * When the interstitial closes, pendingAction 1 opens the background list that the click deferred.
 */
class InterstitialListener implements InterstitialAdListener {

    final BackgroundActivity activity;

    InterstitialListener(BackgroundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Only action 1 opens anything. Any other pendingAction value only reloads the ad.
        if (activity.pendingAction == 1) {
            activity.selectBackgroundButton.setAlpha(1.0f);
            FragmentTransaction beginTransaction = activity.getSupportFragmentManager().beginTransaction();
            // The fragment is added into the container rather than replacing it. addToBackStack
            // lets Back remove it again.
            beginTransaction.add(R.id.backgroudnContainer, new BackgroundFragment());
            beginTransaction.addToBackStack(null);
            beginTransaction.commit();
        }
        // The ad is reloaded after every dismissal, whatever the action, so a later click can show
        // a new ad.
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

/*
 * Records pending action 5, then runs the lasso action at once when no ad is loaded. Otherwise it
 * shows the interstitial and leaves the lasso action to the dismiss callback in
 * InterstitialListener2.
 */
package com.velnorix.backgroundeditor.backgrounderaser.editor;

import android.view.View;

class LassoClickListener implements View.OnClickListener {

    final MainActivity activity;

    LassoClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This must be set before show() so the dismiss callback knows which action to run.
        activity.pendingAction = 5;
        if (activity.interstitialAd == null || !activity.interstitialAd.isAdLoaded()) {
            activity.lassoBtnClicked();
        }else{
            activity.interstitialAd.show();
        }
    }
}

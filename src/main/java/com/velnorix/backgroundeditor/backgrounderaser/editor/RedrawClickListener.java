/*
 * Records pending action 2, then calls reDrawBtnClicked directly when there is no loaded
 * interstitial. Otherwise it shows the ad, and InterstitialListener2 runs the redraw once the ad
 * is dismissed.
 */
package com.velnorix.backgroundeditor.backgrounderaser.editor;

import android.view.View;

class RedrawClickListener implements View.OnClickListener {

    final MainActivity activity;

    RedrawClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Stored first so the value is in place before the dismiss callback reads it.
        activity.pendingAction = 2;
        if (activity.interstitialAd == null || !activity.interstitialAd.isAdLoaded()) {
            activity.reDrawBtnClicked();
        } else {
            activity.interstitialAd.show();
        }
    }
}

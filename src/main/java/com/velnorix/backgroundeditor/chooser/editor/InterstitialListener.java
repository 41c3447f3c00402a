/*
 * Carries out the action deferred while the interstitial was on screen, then reloads the ad for
 * the next click. It reads shared state on ImagePickerActivity: pendingAction, the interstitialAd
 * field and the permission helpers.
 */
package com.velnorix.backgroundeditor.chooser.editor;

import android.content.Intent;

import com.velnorix.backgroundeditor.CutBg_MyImageViewer;
import com.velnorix.backgroundeditor.autobackgroundchanger.editor.PickerImageActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

/**
 * Listener for the pop-up ad.
 */
class InterstitialListener implements InterstitialAdListener {

    final ImagePickerActivity activity;

    InterstitialListener (ImagePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

        // Action 1 comes from ViewerClickListener. CLEAR_TOP removes any activities above an
        // existing viewer in the task instead of stacking a second one.
        if (this.activity.pendingAction == 1) {
            Intent intent = new Intent(this.activity, CutBg_MyImageViewer.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.activity.startActivity(intent);
        }
        // Action 2 comes from PickerClickListener and repeats its permission check.
        if (this.activity.pendingAction == 2) {
            if (this.activity.needsStoragePermission()) {
                this.activity.requestStoragePermission();
            } else {
                activity.startActivity(new Intent(activity, PickerImageActivity.class));
            }
        }

        // Reloads after each dismissal; until this load finishes, clicks skip the ad and act at
        // once.
        activity.interstitialAd.loadAd();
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

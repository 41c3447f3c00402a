/*
 * Handles the saved-work card. It records pendingAction 1 and then either shows a loaded
 * interstitial, leaving InterstitialListener to open the viewer on dismissal, or opens
 * CutBg_MyImageViewer straight away with CLEAR_TOP.
 */
package com.velnorix.backgroundeditor.chooser.editor;

import android.content.Intent;
import android.view.View;

import com.velnorix.backgroundeditor.CutBg_MyImageViewer;

/**
 * Click Listener for the image viewer button.
 */
class ViewerClickListener implements View.OnClickListener {

    final ImagePickerActivity activity;

    ViewerClickListener(ImagePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Set before the check so the dismissal callback sees action 1 even if the picker card set
        // 2 earlier.
        this.activity.pendingAction = 1;
        if ((this.activity.interstitialAd != null) && (this.activity.interstitialAd.isAdLoaded())) {
            this.activity.interstitialAd.show();
        } else {
            Intent intent = new Intent(this.activity, CutBg_MyImageViewer.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.activity.startActivity(intent);
        }
    }
}

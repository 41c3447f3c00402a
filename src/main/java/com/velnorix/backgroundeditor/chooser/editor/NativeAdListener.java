/*
 * Once the activity's NativeAdsManager has ads, wraps them in a horizontal NativeAdScrollView
 * using the HEIGHT_300 template and appends it to the hscrollContainer layout. Load errors are
 * ignored.
 */
package com.velnorix.backgroundeditor.chooser.editor;

import android.widget.LinearLayout;

import com.velnorix.backgroundeditor.R;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;

/**
 * Listener for native ads.
 */
class NativeAdListener implements NativeAdsManager.Listener {

    final ImagePickerActivity activity;

    NativeAdListener (ImagePickerActivity activity)  {
        this.activity = activity;
    }

    @Override
    public void onAdsLoaded() {
        // Reads the manager from the activity, so this depends on onCreate assigning
        // nativeAdsManager before calling loadAds.
        this.activity.adView = new NativeAdScrollView(this.activity, this.activity.nativeAdsManager, NativeAdView.Type.HEIGHT_300);
        LinearLayout nativeAdContainer = (LinearLayout) this.activity.findViewById(R.id.hscrollContainer);
        nativeAdContainer.addView(this.activity.adView);
    }

    @Override
    public void onAdError(AdError adError) {

    }
}

package com.velnorix.backgroundeditor.chooser.editor;

import android.widget.LinearLayout;

import com.velnorix.backgroundeditor.R;
import com.facebook.ads.L;
import com.facebook.ads.M;
import com.facebook.ads.Q;

/**
 * Listener for native ads.
 */
class NativeAdListener implements Q.a {

    final ImagePickerActivity activity;

    NativeAdListener (ImagePickerActivity activity)  {
        this.activity = activity;
    }

    @Override
    public void onAdsLoaded() {
        // Each load callback appends a new view to the container. Nothing removes an earlier one,
        // so repeated loads stack views.
        this.activity.adView = new L(this.activity, this.activity.nativeAd, M.a.HEIGHT_300);
        LinearLayout nativeAdContainer = (LinearLayout) this.activity.findViewById(R.id.hscrollContainer);
        nativeAdContainer.addView(this.activity.adView);
    }

    @Override
    public void onAdError(com.facebook.ads.b adError) {

    }
}

/* Stand-in for the ad service's SDK: it serves no ad. Only the names and members that the app calls. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** It stays empty. */
public class NativeAdScrollView extends View {
    /**
     * The manager and type are ignored, so nothing is ever drawn here.
     */
    public NativeAdScrollView(Context context, NativeAdsManager manager, NativeAdView.Type type) {
        super(context);
    }
}

/* Stand-in for the ad service's SDK: it serves no ad. Only the names and members that the app calls. */
package com.facebook.ads;

import android.content.Context;

/** Every load ends in onAdError. */
public class NativeAdsManager {
    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int count) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The caching flag is ignored, and with no listener set a load does nothing; onAdsLoaded is
     * never called.
     */
    public void loadAds(NativeAdBase.MediaCacheFlag caching) {
        if (listener != null) {
            listener.onAdError(new AdError());
        }
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }
}

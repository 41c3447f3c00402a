/* Stand-in for the ad service's SDK: it serves no ad. Only the names and members that the app calls. */
package com.facebook.ads;

import android.content.Context;

/** Native ads: every load ends in onAdError. */
public class Q {
    private a listener;

    public Q(Context context, String placementId, int count) {
    }

    public void a(a listener) {
        this.listener = listener;
    }

    /** Load. */
    public void a(J.b caching) {
        if (listener != null) {
            listener.onAdError(new b());
        }
    }

    public interface a {
        void onAdsLoaded();

        void onAdError(b error);
    }
}

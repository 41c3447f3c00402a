/* Stand-in for the ad service's SDK: it serves no ad. Only the names and members that the app calls. */
package com.facebook.ads;

import android.content.Context;

/** Interstitial ad: never loaded, so it is never shown. */
public class p {
    public p(Context context, String placementId) {
    }

    public void a(s listener) {
    }

    public void a(InterstitialAdListener listener) {
    }

    /** Whether an ad is loaded. */
    public boolean a() {
        return false;
    }

    /** Load. */
    public void b() {
    }

    /** Show. */
    public void c() {
    }
}

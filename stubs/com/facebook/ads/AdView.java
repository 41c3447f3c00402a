/* Stand-in for the ad service's SDK: it serves no ad. Only the names and members that the app calls. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** Banner view: it stays empty and takes no room. */
public class AdView extends View {
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /**
     * Requests nothing, unlike the SDK, which fetches a banner here.
     */
    public void loadAd() {
    }
}
